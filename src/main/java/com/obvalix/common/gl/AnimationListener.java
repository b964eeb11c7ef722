/*
 * Receives each value ValueAnimation reports, then its end.
 */
package com.obvalix.common.gl;

public interface AnimationListener {

    void onAnimationUpdate(AnimationValue info);

    void onAnimationEnd();
}
