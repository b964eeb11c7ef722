/*
 * Names the two ways a touch effect ends: cancelled or faded out.
 */
package com.obvalix.common.core;

/**
 * The touch effect's steps that a renderer dispatches as its effect ends.
 */
public class TouchEffect {

    public enum Action {
        CANCEL, FADEOUT
    }
}
