/*
 * Builds an animation that moves a point from (x0,y0) to (x1,y1) in a fixed time, starting at
 * given velocities and reaching the end under constant acceleration on each axis. For each axis it
 * solves for the needed acceleration and wraps it in an interpolator that maps elapsed fraction to
 * travelled fraction. The two int animators then run together in one set. Positions are pixels and
 * time is milliseconds, so velocities are in pixels per millisecond.
 */
package com.renvifen.core.newGameMenu.views.swipe;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public class InitialVelocityAnimator {
    public static Animator ofInt(float vX, float vY, int x0, int y0, int x1, int y1, ValueAnimator.AnimatorUpdateListener xListener, ValueAnimator.AnimatorUpdateListener yListener, int millis) {
        //Papa Newton tells me that x = 1/2 a t^2 + v_0 * t
        //Where we know x - x_0, v_0 and t, so we solve for a

        float yAccel = computeAcceleration(vY, y1 - y0, millis);
        float xAccel = computeAcceleration(vX, x1 - x0, millis);

        ValueAnimator xAnimator = ValueAnimator.ofInt(x0, x1);
        xAnimator.addUpdateListener(xListener);
        xAnimator.setInterpolator(getInterpolator(xAccel, vX, millis, x1 - x0));

        ValueAnimator yAnimator = ValueAnimator.ofInt(y0, y1);
        yAnimator.addUpdateListener(yListener);
        yAnimator.setInterpolator(getInterpolator(yAccel, vY, millis, y1 - y0));

        AnimatorSet set = new AnimatorSet();
        set.playTogether(xAnimator, yAnimator);
        // One duration for both children matches the millis each interpolator uses to turn the
        // input fraction back into time.
        set.setDuration(millis);
        return set;
    }

    private static TimeInterpolator getInterpolator(final float a, final float v0, final int millis, final int delta) {
        return new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // An input of 1 returns exactly 1 so the animation ends on the target despite
                // float rounding, and a zero delta would divide by zero below.
                if (input == 1 || delta == 0) {
                    return 1;
                }
                float t = input * millis;
                // The fraction of delta covered by time t. With a = 0.01, v0 = 0.5, delta = 100
                // and millis = 100, t = 50 gives (12.5 + 25) / 100 = 0.375. A large v0 can push
                // the fraction above 1 midway, which moves the value past the endpoint.
                return (float) (((0.5 * a * t * t) + v0 * t) / delta);
            }
        };
    }

    private static float computeAcceleration(float v0, int delta, int t) {
        // Solves delta = a t²/2 + v0 t for a. For delta 100, t 100 and v0 0.5, this gives (100 −
        // 50) · 2 / 100 / 100 = 0.01.
        return (delta - t * v0) * 2 / t / t;
    }
}
