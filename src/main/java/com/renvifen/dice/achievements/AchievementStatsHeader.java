/*
 * Wraps a stats header in a shadowed linear layout: after inflation it finds the child header
 * view, and update() passes it the user ID held in the shared preferences.
 */
package com.renvifen.dice.achievements;

import android.content.Context;
import android.util.AttributeSet;

import com.renvifen.core.stats.ui.views.stats.StatsViewAchievementsHeader;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.dice.free.R;

public class AchievementStatsHeader extends ShadowedLinearLayout {
    /**
     * Set only in onFinishInflate, so calling update() before inflation finishes would dereference
     * null.
     */
    private StatsViewAchievementsHeader statsViewHeader;

    public AchievementStatsHeader(Context context) {
        super(context);
    }

    public AchievementStatsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void update() {
        Preferences prefs = Preferences.getInstance();
        statsViewHeader.setUserId(prefs.getUserId());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        statsViewHeader = (StatsViewAchievementsHeader) findViewById(R.id.stats_view_header);
    }
}
