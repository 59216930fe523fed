/*
 * Holds one toast's view and relays its dismiss and navigate-away events to a single listener,
 * which Toaster sets on enqueue. Subclasses build the entry and exit animators that Toaster plays,
 * and call dismiss or onNavigatedAway from their click handlers.
 */
package com.renvifen.core.widgets.toaster;

import android.animation.Animator;
import android.view.View;

import com.renvifen.core.util.Media;

public abstract class Toast {

    interface OnDismissListener {
        void onToastDismissed();
        void onNavigatedAway();
    }

    private final View view;
    private OnDismissListener onDismissListener;
    private int soundResId;

    public Toast(View view) {
        this.view = view;
    }
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
    /**
     * Without a listener set, this and onNavigatedAway do nothing.
     */
    protected void dismiss() {
        if (onDismissListener != null) {
            onDismissListener.onToastDismissed();
        }
    }

    protected void onNavigatedAway() {
        if (onDismissListener != null) {
            onDismissListener.onNavigatedAway();
        }
    }

    /**
     * Toaster calls this when the entry animation starts; a value of zero means no sound.
     */
    protected void onDisplayed() {
        if (soundResId > 0) {
            Media.play(soundResId);
        }
    }

    public View getView() {
        return view;
    }

    public abstract Animator getInAnimator(Toaster toaster);

    public abstract Animator getOutAnimator(Toaster toaster);
}
