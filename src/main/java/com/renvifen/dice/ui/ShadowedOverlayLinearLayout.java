/*
 * A LinearLayout used as a shaded overlay that fades in and out over 500 ms by animating its
 * alpha. Tapping it hides the attached EotoView, if one is set, and fades the overlay out. The
 * click listener exists only between the end of the fade-in and the start of the fade-out, so taps
 * during either animation do nothing. While attached to a window it listens on the application
 * event bus. Interstitial ad events turn tap dismissal off and back on.
 */
package com.renvifen.dice.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.game.eoto.EotoView;

public class ShadowedOverlayLinearLayout extends LinearLayout {
    /**
     * This field may stay null. A tap then only fades the overlay out.
     */
    private EotoView eotoView;
    /**
     * The field starts true. Between an InterstitialAdShownEvent and the next
     * InterstitialAdHiddenEvent it is false, and taps are ignored.
     */
    private boolean isDismissable = true;
    /**
     * overlay click listener, set once the fade-in animation ends
     */
    private OnClickListener shadowedEotoOverlayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isDismissable) {
                if (eotoView != null) {
                    eotoView.hide();
                }
                animateEotoOverlayOut();
            }
        }
    };

    public ShadowedOverlayLinearLayout(Context context) {
        super(context);
    }

    public ShadowedOverlayLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowedOverlayLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEotoView(EotoView eotoView) {
        this.eotoView = eotoView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregistering in onDetachedFromWindow, so ad events reach
        // the view only while it is attached.
        Application.getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Application.getEventBus().unregister(this);
    }

    /**
     * animates alpha from 0.0 to 1.0
     */
    public void animateEotoOverlayIn() {
        Animator shadowOverlayAnimator = ObjectAnimator.ofFloat(this, ALPHA, 0.0f, 1.0f);
        shadowOverlayAnimator.setDuration(500);
        shadowOverlayAnimator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view becomes visible only once the animation starts, which is why it appears
                // from alpha 0 instead of popping in.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setOnClickListener(shadowedEotoOverlayClickListener);
            }
        });
        shadowOverlayAnimator.start();
    }

    /**
     * animates alpha from 1.0 to 0.0
     */
    public void animateEotoOverlayOut() {
        Animator shadowOverlayAnimator = ObjectAnimator.ofFloat(this, ALPHA, 1.0f, 0.0f);
        shadowOverlayAnimator.setDuration(500);
        shadowOverlayAnimator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The listener is cleared at the start of the fade-out, so repeated taps cannot
                // start another fade-out or hide the EotoView again.
                setOnClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is set to GONE once the alpha reaches 0, which removes it from layout
                // and stops it taking touches until animateEotoOverlayIn runs again.
                setVisibility(GONE);
            }
        });
        shadowOverlayAnimator.start();
    }

    /**
     * The view receives this event through the bus registration made in onAttachedToWindow.
     */
    public void onEventMainThread(AdManager.InterstitialAdShownEvent ignored) {
        isDismissable = false;
    }

    public void onEventMainThread(AdManager.InterstitialAdHiddenEvent ignored) {
        isDismissable = true;
    }
}
