package com.renvifen.dice.achievements;

import android.content.Context;
import android.util.AttributeSet;

import com.renvifen.core.leaderboards.LeaderboardEntryView;

/**
 * Leaderboard row of the dice app: rank, avatar, name, score and challenge button, with the row
 * opening the player's stats. Subclasses change the score text and the button.
 */
public class DiceAchievementLeaderboardEntryView extends LeaderboardEntryView {
    public DiceAchievementLeaderboardEntryView(Context context) {
        super(context);
    }

    public DiceAchievementLeaderboardEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiceAchievementLeaderboardEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
