package com.renvifen.core.widgets;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener that does nothing; subclasses override only the callbacks they
 * need.
 */
public class AnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
