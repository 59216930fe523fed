/*
 * Builds the toast for a daily achievement: a bold daily heading with the achievement title, the
 * primary reward's quantity in white with an icon for bonus rolls, stars or diamond dice, and a
 * dismiss button. Taps work as in AchievementToast: the title opens the achievements screen and
 * reports navigation, and the dismiss button reports dismissal. Entry slides the title in from the
 * right and then fades in the count and button; exit slides the whole view left by the container's
 * width.
 */
package com.renvifen.core.widgets.toaster.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.widgets.toaster.Toast;
import com.renvifen.core.widgets.toaster.Toaster;
import com.renvifen.dice.free.R;

import java.util.concurrent.TimeUnit;

public class DailyAchievementToast extends Toast {

    public static final long SLIDE_ANIMATION_DURATION = TimeUnit.MILLISECONDS.toMillis(400);
    public static final long ROTATION_DURATION = TimeUnit.SECONDS.toMillis(9);

    private View dismissButton;
    protected TextView achievementName, prizeCount;

    public DailyAchievementToast(AchievementWithProgressDto achievement, Context ctx) {
        // The view is inflated in a static helper since the super call must come first.
        super(inflateView(ctx));

        View view = getView();

        dismissButton = view.findViewById(R.id.dismiss);

        prizeCount = (TextView) view.findViewById(R.id.achievement_prize_count);

        achievementName = (TextView) view.findViewById(R.id.achievement_unlocked);
        achievementName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView().getContext().startActivity(new Intents.Builder("achievements.VIEW").toIntent().putExtra("pageIndex", 2));
                // Toaster then cancels its timer and dismisses the whole toaster.
                onNavigatedAway();
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setAchievement(achievement);

    }

    private void setAchievement(AchievementWithProgressDto achievement) {
        TitleSubtitle excl = new TitleSubtitle(Res.getString(R.string.fragment_achievement_daily_achievement), achievement.getTitle());
        excl.applySpan(new StyleSpan(Typeface.BOLD), null);
        prizeCount.setTextColor(Res.getColor(android.R.color.white));
        achievementName.setText(excl.getText());
        // Reads the primary reward with no null check, so an achievement passed here needs one.
        prizeCount.setText("" + achievement.getPrimaryReward().getQuantity());
        // 0 means no drawable, so any other commodity clears the icon in the bottom slot.
        int rewardDrawable = 0;
        if (achievement.getPrimaryReward().getCommodityKey().equals(CommodityKey.BonusRolls)) {
            rewardDrawable = R.drawable.icon_bonus_roll_primary;
        } else if (achievement.getPrimaryReward().getCommodityKey().equals(CommodityKey.Stars)) {
            rewardDrawable = R.drawable.icon_xp_primary;
        } else if (achievement.getPrimaryReward().getCommodityKey().equals(CommodityKey.DiamondDice)) {
            rewardDrawable = R.drawable.icon_diamond_primary;
        }
        prizeCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, rewardDrawable);
    }

    private static View inflateView(Context ctx) {
        return LayoutInflater.from(ctx).inflate(R.layout.toast_achievement_daily, null);
    }

    @Override
    public Animator getOutAnimator(Toaster toaster) {
        return ObjectAnimator.ofFloat(getView(), View.TRANSLATION_X, 0, -toaster.getViewGroup().getWidth());
    }

    @Override
    public Animator getInAnimator(Toaster toaster) {
        // Starts one container width to the right and ends in place.
        Animator achievementNameRightIn = ObjectAnimator.ofFloat(achievementName, View.TRANSLATION_X, toaster.getViewGroup().getWidth(), 0);
        achievementNameRightIn.setInterpolator(new LinearInterpolator());

        // Hidden before the slide so they only appear during the fade.
        prizeCount.setAlpha(0f);
        dismissButton.setAlpha(0f);

        Animator rewardFadeIn = ObjectAnimator.ofFloat(prizeCount, View.ALPHA, 0, 1);
        Animator dismissFadeIn = ObjectAnimator.ofFloat(dismissButton, View.ALPHA, 0, 1);

        AnimatorSet set = new AnimatorSet();
        set.play(achievementNameRightIn);
        AnimatorSet fadeInSet = new AnimatorSet();
        fadeInSet.playTogether(rewardFadeIn, dismissFadeIn);
        set.play(fadeInSet).after(achievementNameRightIn);
        // Applies 400 ms to each step, so the slide and then the fade take about 800 ms.
        set.setDuration(SLIDE_ANIMATION_DURATION);

        // Returned unstarted for Toaster to start.
        return set;


    }


}
