package com.renvifen.dice.game.gameboard.moments;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.helpshift.Helpshift;
import com.renvifen.core.help.HShift;
import com.renvifen.core.widgets.WinMoment;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.gameboard.overlay.GameboardOverlay;

/**
 * Moment for the first five-of-a-kind of a game (see MultipleFiveOfAKind for the later ones). It
 * slides in at the top of the screen while the board's overlay shades the board; Keep Playing fades
 * it out and dismisses it.
 */
public class FiveOfAKind extends WinMoment {
    private final GameboardOverlay overlay;
    private Animation slideUp;
    private Animation fadeOut;

    public FiveOfAKind(Activity context, GameboardOverlay overlay) {
        super(context, R.layout.bonus_mfok_first);
        this.overlay = overlay;
        this.slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        this.fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        setOnShowSound(R.raw.first_five);
    }

    @Override
    protected void onDisplay() {
        // Touches on the moment's background are consumed, so the board underneath gets none.
        moment.findViewById(R.id.win_moment_background).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        overlay.shadeScreen();
        moment.startAnimation(slideUp);
    }

    /**
     * Also lifts the shade, so it goes whether Keep Playing or back dismisses the moment.
     */
    @Override
    public void dismiss() {
        overlay.hideShade();
        super.dismiss();
    }

    @Override
    protected RelativeLayout.LayoutParams getLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return layoutParams;
    }

    @Override
    protected void onViewCreated() {
        moment.findViewById(R.id.button_mfok_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helpshift.showSingleFAQ((Activity) view.getContext(), HShift.QUESTION_FIVE_OF_A_KIND, HShift.getConfig());
            }
        });
        moment.findViewById(R.id.button_mfok_keep_playing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        });
    }
}
