package com.cydero.adapper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.animation.AnimationAdapterDecorator;
import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.adapper.animation.OutAnimatorHolder;
import com.cydero.adapper.animation.interfaces.ViewResetter;
import com.renvifen.dice.free.R;

/**
 * Chooses slide, bounce and fade animators for the wrapped adapter's views. Every animator is
 * given a 500 ms duration.
 */
public class SimpleAnimationAdapter extends AnimationAdapterDecorator {

    public SimpleAnimationAdapter(ModelDrivenBaseAdapter wrappedAdapter) {
        super(wrappedAdapter);
    }

    /**
     * Returns the animator used for a view coming in from within the visible range.
     *
     * @param view the view that will be animated
     * @param from where the view comes from
     * @param to   where the view is going to
     * @return slide-in from the right followed by a bounce
     */

    private Animator getFromCentralAnimator(final View view, int from, int to) {
        return getFromRightAnimator(view);
    }

    private Animator getInBottomAnimator(final View view, int from, int to) {
        return getFromRightAnimator(view);
    }

    private Animator getInTopAnimator(final View view, int from, int to) {
        return getFromRightAnimator(view);
    }

    /**
     * Slides the view in, then bounces it from 0.8 to full scale.
     */
    private Animator getFromRightAnimator(final View view) {
        ObjectAnimator slideAnimator = Animators.getSlideInAnimator(view);
        AnimatorSet bounceAnimator = Animators.getBounceInAnimator(view, 0.8f);

        slideAnimator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha is restored here because an earlier out animator may have left the view at
                // 0. The scale is set to 0.8 so the slide matches the bounce's start value and no
                // jump appears.
                view.setAlpha(1);
                view.setScaleY(0.8f);
                view.setScaleX(0.8f);
            }
        });
        AnimatorSet slideInAnimatorSet = new AnimatorSet();
        slideInAnimatorSet.playSequentially(slideAnimator, bounceAnimator);

        return slideInAnimatorSet;
    }

    /**
     * Returns the animator used for a view leaving from within the visible range.
     *
     * @param view The view to be animated
     * @param from the view original position
     * @param to   the view new position
     */
    private Animator getToCentralAnimator(final View view, int from, int to) {
        return Animators.getFadeOutAnimator(view);
    }

    private Animator getOutBottomAnimator(final View view, int from, int to) {
        return Animators.getFadeOutAnimator(view);
    }

    private Animator getOutTopAnimator(final View view, int from, int to) {
        return Animators.getFadeOutAnimator(view);
    }

    /**
     * Returns the animator for a view moving in, chosen by where it comes from relative to the
     * visible range of the list.
     *
     * @param view          The view to be animated
     * @param position      The position the view comes from
     * @param to            The position the view is going to
     * @param recentlyAdded Whether the view is being animated as a newly inserted view
     */
    @Override
    protected Animator getInAnimator(View view, int position, int to, boolean recentlyAdded) {
        Animator animator;
        // Positions equal to the first or last visible position count as central.
        if (position < listView.getFirstVisiblePosition()) { // view coming from above the visible range
            animator = getInTopAnimator(view, position, to);
        } else if (position > listView.getLastVisiblePosition()) { // view coming from below the visible range
            animator = getInBottomAnimator(view, position, to);
        } else {
            animator = getFromCentralAnimator(view, position, to);
        }
        // Setting the duration on an AnimatorSet applies it to each child. The slide and the
        // bounce therefore take 500 ms each, 1000 ms in total.
        animator.setDuration(500);
        return animator;
    }

    /**
     * Returns the animator to be used on an inserted view, or null if the view is tagged as coming
     * from a group.
     *
     * @param view          The view to be animated
     * @param position      Where the view is going to be
     * @param recentlyAdded Whether the view is being animated as a newly inserted view
     */
    @Override
    protected Animator getInsertAnimator(View view, int position, boolean recentlyAdded) {
        // A view tagged as coming from a group gets no insert animation. A non-Boolean tag value
        // would fail the cast.
        Object fromGroup = view.getTag(R.id.adapper_view_from_group);
        if (fromGroup != null && (boolean) fromGroup) {
            return null;
        }
        ObjectAnimator slideAnimator = Animators.getSlideInAnimator(view);
        AnimatorSet bounceAnimator = Animators.getBounceInAnimator(view, 0.8f);

        // Unlike getFromRightAnimator, this does not reset alpha.
        slideAnimator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setScaleY(0.8f);
                view.setScaleX(0.8f);
            }
        });
        AnimatorSet slideInAnimatorSet = new AnimatorSet();
        slideInAnimatorSet.playSequentially(slideAnimator, bounceAnimator);
        // Applies 500 ms to each child, so the whole insert takes 1000 ms.
        slideInAnimatorSet.setDuration(500);

        return slideInAnimatorSet;
    }

    /**
     * Returns the animator to be used when an existing view's position within the ListView changes,
     * together with a resetter that restores the view's original height and alpha.
     *
     * @param view The current view to be animated out
     * @param from Where the view is now
     * @param to   Where the view is going to be
     * @return holder with the out animator and its view resetter
     */
    @Override
    protected OutAnimatorHolder getOutAnimator(View view, int from, int to, boolean recentlyDeleted) {
        // Captured before any animation runs so the resetter can restore it. This may be a
        // negative wrap or match constant rather than pixels.
        final int height = view.getLayoutParams().height;
        Animator animator;
        if (from < listView.getFirstVisiblePosition()) { // view above the visible range
            animator = getOutTopAnimator(view, from, to);
        } else if (from > listView.getLastVisiblePosition()) { // view below the visible range
            animator = getOutBottomAnimator(view, from, to);
        } else {
            animator = getToCentralAnimator(view, from, to);
        }

        animator.setDuration(500);

        // The fade leaves the view at alpha 0, and a collapse may have changed its height. The
        // resetter returns both to their starting values.
        return new OutAnimatorHolder(animator, new ViewResetter(){

            @Override
            public void resetView() {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = height;
                view.setLayoutParams(layoutParams);
                view.setAlpha(1);
            }
        });
    }

    /**
     * Returns the fade-out animator to be used on a removed view, together with a resetter that
     * restores the view's original height and alpha.
     *
     * @param view       The view that was amongst the removed views
     * @param from       Where the view was before being removed
     * @param toBeFilled Whether the vacated position is to be filled
     */
    @Override
    protected OutAnimatorHolder getDeleteAnimator(View view, int from, boolean toBeFilled) {
        // Captured before the fade so the resetter can restore the original layout height.
        final int height = view.getLayoutParams().height;
        Animator fadeOut = Animators.getFadeOutAnimator(view);
        fadeOut.setDuration(500);
        return new OutAnimatorHolder(fadeOut, new ViewResetter(){

            @Override
            public void resetView() {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = height;
                view.setLayoutParams(layoutParams);
                view.setAlpha(1);
            }
        });
    }

    /**
     * Return the animator to be used on a view that is changing its size after being inserted.
     *
     * @param view     The view to be animated
     * @param position where the view is
     */
    @Override
    protected Animator getExpandAnimator(View view, int position) {

        // Passing 0 makes Animators measure the view for its target height.
        return Animators.getExpandAnimator(view, 0);
    }

    /**
     * Returns the animator to be used on a view that is changing its size before being removed.
     *
     * @param view     The view to be animated
     * @param position Where the view is
     */
    @Override
    protected Animator getCollapseAnimator(View view, int position) {

        return Animators.getCollapseAnimator(view);
    }

}
