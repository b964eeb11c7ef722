/*
 * ValueAnimation reuses one instance for every update, so a listener copies value to keep it.
 */
package com.obvalix.common.gl;

/**
 * The value a ValueAnimation reports at each step.
 */
public class AnimationValue {

    public float value;
}
