/*
 * Row of opponent dice that shows rolled values and animates them rolling in from the left.
 * onFinishInflate gathers the child ImageViews into a five-slot array. animateRollIn then sets
 * each die's face, from the standard dot images or from vanity content, and starts an animation
 * built by getAnimator. That animation slides the die in while rotating it 90 degrees per side
 * length travelled and lifting it at each corner, so it moves like a square rolling along the
 * floor.
 */
package com.renvifen.dice.game.gameboard.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvifen.core.vanity.vanitydice.VanityDiceContent;
import com.renvifen.dice.free.R;

public class OpponentDiceTray extends LinearLayout {
    ImageView[] dice;

    private final int[] backgrounds = {
            R.drawable.dice_dots1,
            R.drawable.dice_dots2,
            R.drawable.dice_dots3,
            R.drawable.dice_dots4,
            R.drawable.dice_dots5,
            R.drawable.dice_dots6};

    public OpponentDiceTray(Context context) {
        super(context);
    }

    public OpponentDiceTray(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpponentDiceTray(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child ImageViews fill slots in layout order; other child views are skipped.
        dice = new ImageView[5];
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ImageView) {
                dice[count] = (ImageView) view;
                count++;
            }
        }
    }

    private int getResId(int value) {
        return backgrounds[value - 1];
    }

    /**
     * values is read by index and must hold a face from 1 to 6 for each die slot, because getResId
     * subtracts one to index the image array.
     */
    public void animateRollIn(int[] values, final VanityDiceContent content) {
        for (int i = 0; i < dice.length; i++) {
            final ImageView die = dice[i];

            if (content == null) {
                die.setBackgroundResource(R.drawable.dice_unselected);
                die.setImageResource(getResId(values[i]));
            } else {
                die.setImageResource(0);
                die.setBackgroundDrawable(content.getDrawable(values[i], false));
            }

            // Dice not yet laid out have width 0, which would divide by zero when getAnimator
            // computes turns, so they get the new face without animation.
            if (die.getWidth() > 0) {
                getAnimator(die, i).start();
            }
        }
    }

    private Animator getAnimator(final ImageView die, int index) {
        final int side = die.getWidth();

        //so that we have something on which to ease in/out
        final int roughtDistance = 3000;

        //setup the varaibles we're going to use to calculate positioning
        final int turns = roughtDistance / side;
        // For a 150 px die, turns = 3000 / 150 = 20, so distance is 3000 px and degrees is 1800:
        // one 90 degree turn per side length.
        final float distance = side * turns;
        final int degrees = 90 * turns;
        final int halfSide = side / 2;
        // How far the centre rises when the square stands on a corner: half the diagonal minus
        // half the side. For 150 px that is (int)(75 * 1.414) - 75 = 31 px.
        final int verticalOffset = (int) (halfSide * Math.sqrt(2)) - halfSide;

        //array for total bounce on vertical axis
        float[] verticalSteps = new float[turns * 2 + 1];
        // Keyframes alternate between 0 and -verticalOffset, 2 * turns + 1 of them, so each
        // quarter turn goes low, peak, low. All three animators share duration and interpolator,
        // so the evenly spaced peaks land on the 45 degree points of the rotation.
        for (int i = 0; i < turns * 2; i += 2) {
            verticalSteps[i] = 0;
            verticalSteps[i + 1] = -verticalOffset;
        }
        verticalSteps[turns * 2] = 0;

        // Placed at its start offset now so it does not sit in its resting spot during the start
        // delay.
        die.setTranslationX(-distance);
        final Animator translateAnimator = ObjectAnimator.ofFloat(die, View.TRANSLATION_X, -distance, 0);
        final Interpolator rootInterpolator =  new DecelerateInterpolator();
        translateAnimator.setInterpolator(rootInterpolator);
        translateAnimator.setDuration(750);

        Animator rotateAnimator = ObjectAnimator.ofFloat(die, View.ROTATION, -degrees, 0);
        rotateAnimator.setDuration(750);
        rotateAnimator.setInterpolator(rootInterpolator);

        ObjectAnimator bounceAnimator = ObjectAnimator.ofFloat(die, View.TRANSLATION_Y, verticalSteps);
        bounceAnimator.setDuration(750);
        Interpolator bouceInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float v) {
                //eased position [0, 1]
                v = rootInterpolator.getInterpolation(v);
                //absolute distance
                float d = v * distance;
                //"current turn"
                int t = (int) (d / side);
                float radius = verticalOffset + halfSide;
                //derived formula for calculating distance in the sine wave
                float s = (float) (radius * Math.asin(Math.abs(d - side * t - halfSide) / radius) - halfSide);
                //completed turns plus progress within this turn
                return (float)t / turns + (2f / turns) * (s / verticalOffset);
            }
        };
        bounceAnimator.setInterpolator(rootInterpolator);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateAnimator, rotateAnimator, bounceAnimator);
        // Delay runs from 900 ms for index 0 down to 500 ms for index 4, so the last die enters
        // first.
        animatorSet.setStartDelay(((4 - index) * 100) + 500);
        return animatorSet;
    }
}
