/*
 * Image view that shows a trophy chosen from a win streak.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvifen.dice.free.R;

public class TrophyCupView extends ImageView {

    public TrophyCupView(Context context) {
        super(context);
    }

    public TrophyCupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrophyCupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes the streak count itself; the drawable choice is the static mapping below, which other
     * code can call without a view.
     */
    public void setTrophy(int winStreak) {
        setImageResource(getBackgroundResourceFromWinStreak(winStreak));
    }
    
    public static int getBackgroundResourceFromWinStreak(int winStreak){
        // Streaks 2 to 9 each get their own tier and metal, climbing bronze, silver and gold
        // within tiers 1 to 3, and any streak of 10 or more gets tier 4 gold. Everything else,
        // including 1, 0 and negatives, falls to tier 1 bronze. Example: a streak of 6 yields tier
        // 2 gold.
        return winStreak   == 2                                          ? R.drawable.stats_trophy_tier_1_silver :
        	   winStreak   == 3                                          ? R.drawable.stats_trophy_tier_1_gold :
               winStreak   == 4                                          ? R.drawable.stats_trophy_tier_2_bronze :
               winStreak   == 5                                          ? R.drawable.stats_trophy_tier_2_silver :
               winStreak   == 6                                          ? R.drawable.stats_trophy_tier_2_gold :
               winStreak   == 7                                          ? R.drawable.stats_trophy_tier_3_bronze :
               winStreak   == 8                                          ? R.drawable.stats_trophy_tier_3_silver :
               winStreak   == 9                                          ? R.drawable.stats_trophy_tier_3_gold :
               winStreak   >= 10                                         ? R.drawable.stats_trophy_tier_4_gold :
               				R.drawable.stats_trophy_tier_1_bronze;
    }
}
