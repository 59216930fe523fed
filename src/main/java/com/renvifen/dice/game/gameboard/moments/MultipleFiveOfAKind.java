/*
 * Win-moment panel anchored at the top of its parent, with its own show sound. On display the
 * panel slides up; only when that ends does a dark background fade in, and once visible the
 * background consumes every touch. The help button opens one FAQ entry, and the keep-playing
 * button fades the panel out and dismisses the moment when the fade ends.
 */
package com.renvifen.dice.game.gameboard.moments;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.helpshift.Helpshift;
import com.renvifen.core.help.HShift;
import com.renvifen.core.widgets.WinMoment;
import com.renvifen.dice.free.R;

public class MultipleFiveOfAKind extends WinMoment {
    /**
     * Animations are loaded once and reused; setAnimationListener replaces rather than adds, so
     * repeated displays or taps do not stack listeners.
     */
    private Animation slideUp;
    private Animation fadeOut;

    ImageButton helpButton;
    Button keepPlayingButton;
    private Animation fadeIn;

    public MultipleFiveOfAKind(Activity context) {
        super(context, R.layout.fragment_gameboard_moment_mfok);
        this.slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        this.fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        this.fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in_fast_to_dark);
        setOnShowSound(R.raw.multiple_five);
    }

    @Override
    protected void onDisplay() {
        final View background = moment.findViewById(R.id.win_moment_background);
        // Returning true consumes every touch, so taps on the background never reach views
        // underneath.
        background.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // Hidden until fadeIn starts, so the dark background does not appear before the panel
        // finishes sliding up.
        background.setVisibility(View.INVISIBLE);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                background.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains the two animations: the background fade-in begins only once the slide-up
                // ends.
                background.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        moment.startAnimation(slideUp);
    }

    @Override
    protected RelativeLayout.LayoutParams getLayoutParams() {
        // The panel wraps its content and sits centred horizontally at the top of its
        // RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return layoutParams;
    }

    @Override
    protected void onViewCreated() {
        // Both buttons are looked up without null checks, so the moment layout must define them.
        helpButton = (ImageButton) moment.findViewById(R.id.button_mfok_help);
        keepPlayingButton = (Button) moment.findViewById(R.id.button_mfok_keep_playing);
        helpButton.setOnClickListener(helpListener);
        keepPlayingButton.setOnClickListener(keepPlayingListener);
    }

    private View.OnClickListener helpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cast requires the button's context to be an Activity.
            Helpshift.showSingleFAQ((Activity) view.getContext(), HShift.QUESTION_FIVE_OF_A_KIND, HShift.getConfig());
        }
    };

    private View.OnClickListener keepPlayingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismissal waits for the fade-out to end, so the panel does not vanish mid-animation.
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            moment.startAnimation(fadeOut);
        }
    };
}
