package com.renvifen.core.dicemaster.views;

import android.content.Context;

import com.renvifen.core.util.views.SeasonLeaderboardPrizesView;

/**
 * The season prize pager of the Dice Master leaderboards. The Dice Master rows are flat, so it
 * draws no shadow.
 */
public class DmsSeasonLeaderboardPrizesView extends SeasonLeaderboardPrizesView {
    public DmsSeasonLeaderboardPrizesView(Context context) {
        super(context);
    }

    @Override
    protected boolean drawShadow() {
        return false;
    }
}
