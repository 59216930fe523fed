/*
 * Fills a celebration panel shown after a reward. The award line, the offer line and the offer
 * button each get text in which a tag substring is drawn as an icon sized to that view's line
 * height. The isForBonusRolls flag picks either bonus-roll or scratcher strings and icons, and
 * also which particle surface plays. setupView must run after the children are inflated, because
 * it looks them up and caches them in fields that the listener setters use later; calling a setter
 * first fails on a null button.
 */
package com.renvifen.core.incentivized;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.scratchers.views.ScratcherFlakesSurfaceView;
import com.renvifen.core.scratchers.views.ScratcherParticleSurfaceView;
import com.renvifen.core.util.AdjustingInteger;
import com.renvifen.core.util.Media;
import com.renvifen.dice.free.R;

import timber.log.Timber;

public class IncentiveCongratsView extends LinearLayout {

    private ScratcherFlakesSurfaceView particleFlakesSurfaceView;
    private ScratcherParticleSurfaceView particleSurfaceView;
    private Button buttonClose;
    private Button buttonIncentivized;
    private TextView textViewTitle;
    private TextView textViewBonusRollWin;
    private TextView textViewIncentivized;

    public IncentiveCongratsView(Context context) {
        super(context);
    }

    public IncentiveCongratsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public IncentiveCongratsView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
    
    /**
     * Precondition: the layout holding every looked-up id is already a child of this view. When
     * shouldShowIncentiveButton is false, the offer line and button are hidden here. A later
     * non-null listener passed to setButtonIncentivizedOnClickListener shows the button again, but
     * the offer line stays hidden.
     */
    public void setupView(final boolean isForBonusRolls, boolean shouldShowIncentiveButton) {
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText(R.string.dialog_incentivized_title_text);
        
        textViewBonusRollWin = (TextView) findViewById(R.id.textViewBonusRollWin);
        if (!isForBonusRolls) {
            textViewBonusRollWin.setText(getButtonIncentivizedText(getResources().getString(R.string.dialog_incentivized_award_scratcher),
                    getResources().getString(R.string.dialog_incentivized_scratcher_replaced_tag), textViewBonusRollWin.getLineHeight(), R.drawable.incent_icon_scratchers_blue)); 
        } else {
            textViewBonusRollWin.setText(getButtonIncentivizedText(getResources().getString(R.string.dialog_incentivized_award_bonus_roll),
                    getResources().getString(R.string.dialog_incentivized_bonus_roll_replaced_tag), textViewBonusRollWin.getLineHeight(), R.drawable.icon_bonus_roll_primary));
        }

        textViewIncentivized = (TextView) findViewById(R.id.textViewIncentivized);
        if (!isForBonusRolls) {
            textViewIncentivized.setText(getButtonIncentivizedText(getResources().getString(R.string.dialog_incentivized_video_watch_more_scratcher),
                    getResources().getString(R.string.dialog_incentivized_scratcher_replaced_tag), textViewIncentivized.getLineHeight(), R.drawable.incent_icon_scratchers_dark ));
        } else {
            textViewIncentivized.setText(getButtonIncentivizedText(getResources().getString(R.string.dialog_incentivized_video_watch_more_bonus_roll),
                    getResources().getString(R.string.dialog_incentivized_bonus_roll_replaced_tag), textViewIncentivized.getLineHeight(), R.drawable.icon_bonus_roll_primary));
        }

        buttonIncentivized = (Button) findViewById(R.id.incentivizedButton);
        if (!isForBonusRolls) {
            buttonIncentivized.setText(getButtonIncentivizedText(getResources().getString(R.string.dialog_incentivized_video_button_scratcher),
                    getResources().getString(R.string.dialog_incentivized_scratcher_replaced_tag), buttonIncentivized.getLineHeight(), R.drawable.incent_icon_scratchers_white));

        } else {
            buttonIncentivized.setText(getButtonIncentivizedText(getResources().getString(R.string.dialog_incentivized_video_button),
                    getResources().getString(R.string.dialog_incentivized_bonus_roll_replaced_tag), buttonIncentivized.getLineHeight(), R.drawable.icon_bonus_roll_primary));
        }
        if(!shouldShowIncentiveButton) {
            textViewIncentivized.setVisibility(View.GONE);
            buttonIncentivized.setVisibility(View.GONE);
        }
        buttonClose = (Button) findViewById(R.id.closeButton);
        particleSurfaceView = (ScratcherParticleSurfaceView) findViewById(R.id.particlesIncentivized);
        particleFlakesSurfaceView = (ScratcherFlakesSurfaceView) findViewById(R.id.particlesFlakesIncentivized);
        // Runs last because the delayed task reads the two surface view fields cached just above.
        startParticle(isForBonusRolls);
    }
    
    /**
     * Returns the text with the first occurrence of stringToReplace covered by an ImageSpan of a
     * height-by-height icon. For example, text "Get 5 X now" with tag "X" gives index 6 and
     * endIndex 7, so only that character is drawn as the icon. If the tag is absent, indexOf gives
     * -1 and setSpan throws; the error is logged and the plain text is returned without an icon.
     */
    public static CharSequence getButtonIncentivizedText(String wholeString, String stringToReplace, int height, int drawableCommodity) {
        SpannableString spannableString = new SpannableString(wholeString);
        String bonusRollString = stringToReplace;
        // Any exception from finding the tag or loading and sizing the drawable is logged, not
        // thrown, so the caller always gets text back.
        try {
            int index = wholeString.indexOf(bonusRollString);
            int endIndex = index + bonusRollString.length();

            Drawable icon = Res.getDrawable(drawableCommodity);
            icon.setBounds(0, 0, height, height);
            ImageSpan imageSpan = new ImageSpan(icon);
            spannableString.setSpan(imageSpan, index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception exception) {
            Timber.e("Exception when trying to add the bonus roll image: " + exception.getMessage());
        }
        return spannableString;
    }
    
    /**
     * Plays the reward sound at once, then plays one particle surface after SURFACE_VIEW_DELAY
     * milliseconds. The Handler binds to the calling thread's Looper, so this must be called from
     * a thread that has one, such as the main thread.
     */
    public void startParticle(final boolean isForBonusRolls) {
        Media.play(R.raw.sfx_scratcher_reward, 100);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (isForBonusRolls){
                        particleSurfaceView.play();
                    } else {
                        particleFlakesSurfaceView.play();
                    }
                } catch (NullPointerException e) {
                    // A null surface view does not crash the panel: the shared delay is adjusted
                    // and this run shows no particles.
                    AdjustingInteger.SURFACE_VIEW_DELAY.adjust();
                }
            };
        };
        handler.postDelayed(runnable, AdjustingInteger.SURFACE_VIEW_DELAY.getValue());
    }
    
    /**
     * A null listener hides the button and a non-null one shows it, overriding the visibility set
     * in setupView.
     */
    public void setButtonIncentivizedOnClickListener(OnClickListener onClickListener) {
        buttonIncentivized.setOnClickListener(onClickListener);
        if (onClickListener == null)
            buttonIncentivized.setVisibility(View.GONE);
        else
            buttonIncentivized.setVisibility(View.VISIBLE);
    }
    
    /**
     * Follows the same rule as the offer button: null hides the close button and non-null shows
     * it.
     */
    public void setButtonCloseOnClickListener(OnClickListener onClickListener) {
        buttonClose.setOnClickListener(onClickListener);
        if (onClickListener == null)
            buttonClose.setVisibility(View.GONE);
        else
            buttonClose.setVisibility(View.VISIBLE);
    }
}
