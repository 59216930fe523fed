/*
 * Builds the toast for an unlocked achievement from an inflated layout: a bold heading with the
 * achievement title, the primary reward's quantity with an icon for bonus rolls or stars, two
 * flare images and a dismiss button. Tapping the title opens the achievements screen and reports
 * navigation, and the dismiss button reports dismissal. Entry slides the title in from the right,
 * then fades in the rest and starts two endless flare rotations, which are cancelled when the view
 * leaves its window. Exit slides the whole view left by the container's width.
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

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.datasource.AchievementRewardDto;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.widgets.toaster.Toast;
import com.renvifen.core.widgets.toaster.Toaster;
import com.renvifen.dice.free.R;

import java.util.concurrent.TimeUnit;

public class AchievementToast extends Toast {

    /**
     * 400 ms, set on the whole entry set, so the slide and the fade each take 400 ms, about 800 ms
     * in all.
     */
    public static final long SLIDE_ANIMATION_DURATION = TimeUnit.MILLISECONDS.toMillis(400);
    public static final long ROTATION_DURATION = TimeUnit.SECONDS.toMillis(9);

    private View dismissButton;
    /**
     * Kept so they can be cancelled on detach or before the entry animation replays.
     */
    private ObjectAnimator revolve1, revolve2;
    protected View achievementFlare1, achievementFlare2;
    protected TextView achievementName, prizeCount;

    public AchievementToast(AchievementWithProgressDto achievement, Context ctx) {
        // The view comes from a static helper because the super call must run before any instance
        // code.
        super(inflateView(ctx));

        View view = getView();

        achievementFlare1 = view.findViewById(R.id.achievement_win_flare);
        achievementFlare2 = view.findViewById(R.id.achievement_win_flare_2);

        dismissButton = view.findViewById(R.id.dismiss);

        prizeCount = (TextView) view.findViewById(R.id.achievement_prize_count);

        achievementName = (TextView) view.findViewById(R.id.achievement_unlocked);
        achievementName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView().getContext().startActivity(new Intents.Builder("achievements.VIEW").toIntent().putExtra("pageIndex", 2));
                // Toaster reacts by cancelling its timer and dismissing the whole toaster, not
                // just this toast.
                onNavigatedAway();
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The rotations repeat forever, so detaching is what stops them.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                cancelRotations();
            }
        });

        setAchievement(achievement);

    }

    private void setAchievement(AchievementWithProgressDto achievement) {
        TitleSubtitle excl = new TitleSubtitle(Res.capsString(R.string.achievement_unlocked_excl, FontViewUtils.CAPS_WORDS), achievement.getTitle());
        excl.applySpan(new StyleSpan(Typeface.BOLD), null);
        achievementName.setText(excl.getText());

        AchievementRewardDto primaryReward = achievement.getPrimaryReward();
        // Without a primary reward, the count keeps its layout text and gets no icon.
        if (primaryReward != null) {
            prizeCount.setText("" + primaryReward.getQuantity());
            // 0 means no drawable, so rewards other than bonus rolls and stars clear the icon; the
            // icon goes in the bottom slot, under the number.
            int rewardDrawable = 0;
            if (primaryReward.getCommodityKey().equals(CommodityKey.BonusRolls)) {
                rewardDrawable = R.drawable.icon_bonus_roll_primary;
            } else if (primaryReward.getCommodityKey().equals(CommodityKey.Stars)) {
                rewardDrawable = R.drawable.icon_xp_primary;
            }
            prizeCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, rewardDrawable);
        }
    }

    private void cancelRotations() {
        if (revolve1 != null) {
            revolve1.cancel();
        }
        if (revolve2 != null) {
            revolve2.cancel();
        }
    }

    private static View inflateView(Context ctx) {
        // Inflated without a parent; Toaster adds it to the container later.
        return LayoutInflater.from(ctx).inflate(R.layout.achievement_toast, null);
    }

    @Override
    public Animator getOutAnimator(Toaster toaster) {
        // Moves from 0 to minus the container width, e.g. a container 1080 px wide ends the view
        // at -1080, fully off the left edge.
        return ObjectAnimator.ofFloat(getView(), View.TRANSLATION_X, 0, -toaster.getViewGroup().getWidth());
    }

    @Override
    public Animator getInAnimator(Toaster toaster) {
        // Starts one container width to the right, off screen, and ends in place.
        Animator achievementNameRightIn = ObjectAnimator.ofFloat(achievementName, View.TRANSLATION_X, toaster.getViewGroup().getWidth(), 0);
        achievementNameRightIn.setInterpolator(new LinearInterpolator());

        // Reset here so these stay hidden during the slide, even if an earlier run left them
        // visible.
        achievementFlare1.setAlpha(0f);
        achievementFlare2.setAlpha(0f);
        prizeCount.setAlpha(0f);
        dismissButton.setAlpha(0f);

        Animator burst1FadeIn = ObjectAnimator.ofFloat(achievementFlare1, View.ALPHA, 0, 1);
        Animator burst2FadeIn = ObjectAnimator.ofFloat(achievementFlare2, View.ALPHA, 0, 1);
        Animator rewardFadeIn = ObjectAnimator.ofFloat(prizeCount, View.ALPHA, 0, 1);
        Animator dismissFadeIn = ObjectAnimator.ofFloat(dismissButton, View.ALPHA, 0, 1);

        AnimatorSet set = new AnimatorSet();
        set.play(achievementNameRightIn);
        AnimatorSet fadeInSet = new AnimatorSet();
        fadeInSet.playTogether(burst1FadeIn, burst2FadeIn, rewardFadeIn, dismissFadeIn);
        // The fades wait for the slide to end.
        set.play(fadeInSet).after(achievementNameRightIn);
        set.setDuration(SLIDE_ANIMATION_DURATION);

        // Cancelling first keeps a replayed entry from leaving older rotators running on the same
        // views.
        fadeInSet.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Starts with the fade. Each flare turns once every 9 seconds until the view is
                // detached, in opposite directions.
                cancelRotations();
                revolve1 = ObjectAnimator.ofFloat(achievementFlare1, View.ROTATION, 0, 360);
                revolve1.setDuration(ROTATION_DURATION);
                revolve1.setRepeatCount(ObjectAnimator.INFINITE);
                revolve1.setInterpolator(new LinearInterpolator());
                revolve1.start();

                revolve2 = ObjectAnimator.ofFloat(achievementFlare2, View.ROTATION, 0, -360);
                revolve2.setDuration(ROTATION_DURATION);
                revolve2.setRepeatCount(ObjectAnimator.INFINITE);
                revolve2.setInterpolator(new LinearInterpolator());
                revolve2.start();
            }
        });


        // Returned unstarted; Toaster adds its listener and starts it.
        return set;


    }


}
