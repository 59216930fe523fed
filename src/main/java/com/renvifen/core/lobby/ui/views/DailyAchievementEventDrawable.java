/*
 * A lobby entry icon for the daily achievement event. It uses daily-achievement fill and stroke
 * colours, and the achievement group's circle drawable tinted white at an inset scale of 0.8.
 */
package com.renvifen.core.lobby.ui.views;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementGroupMetadata;
import com.renvifen.core.invite.widgets.AchievementCircleDrawable;
import com.renvifen.dice.free.R;

public class DailyAchievementEventDrawable extends EntryIconDrawable {

    public DailyAchievementEventDrawable() {
        super(
                Res.getColor(R.color.fragment_event_lobby_daily_achievement_fill),
                Res.getColor(R.color.fragment_event_lobby_daily_achievement_stroke),
                getDrawable(Res.getColor(R.color.theme_white)));
        withInsetScale(.8f);
    }

    /**
     * mutate() gives this drawable its own state, so tinting it does not change other drawables
     * loaded from the same resource. The cast requires the achievement group to return an
     * AchievementCircleDrawable. SRC_IN keeps the drawable's shape and paints it in the given
     * colour, and setTextColor applies the same colour to its text.
     */
    private static Drawable getDrawable(int color) {
        final AchievementCircleDrawable drawable = (AchievementCircleDrawable) AchievementGroupMetadata.AchievementGroup.DailyAchievement.getDrawable(Application.getContext()).mutate();
        drawable.setTextColor(color);
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return drawable;
    }
}
