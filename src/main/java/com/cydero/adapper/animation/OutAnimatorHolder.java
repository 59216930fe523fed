package com.cydero.adapper.animation;

import android.animation.Animator;

import com.cydero.adapper.animation.interfaces.ViewResetter;

/**
 * An animator taking a view out, with what restores the view once it has run.
 */
public class OutAnimatorHolder {
    private final Animator animator;
    private final ViewResetter viewResetter;

    public OutAnimatorHolder(Animator animator, ViewResetter viewResetter) {
        this.animator = animator;
        this.viewResetter = viewResetter;
    }

    public Animator getAnimator() {
        return animator;
    }

    public ViewResetter getViewResetter() {
        return viewResetter;
    }
}
