/*
 * Maps a streak chest tier to a drawable resource id for five cup artworks: the small, medium and
 * large cups, and the large cup's lid and body. Each method starts from the blue artwork and
 * replaces it only for RED, BRONZE, SILVER or GOLD, so any other tier value yields blue. A new
 * tier must be added to every method, or it will silently show blue. Passing null throws
 * NullPointerException, because a switch on a null enum does.
 */
package com.renvifen.core.dicemaster.util;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.dice.free.R;

public class StreakChestDrawable {

    public static int getStreakChestSmall(Enums.StreakChestTier chestTier) {
        // Blue stays as the result for any tier not matched by a case below.
        int id = R.drawable.dms_cup_blue_small;
        switch (chestTier) {
            case RED:
                id = R.drawable.dms_cup_red_small;
                break;
            case BRONZE:
                id = R.drawable.dms_cup_bronze_small;
                break;
            case SILVER:
                id = R.drawable.dms_cup_silver_small;
                break;
            case GOLD:
                id = R.drawable.dms_cup_gold_small;
                break;
        }
        return id;
    }

    public static int getStreakChestMedium(Enums.StreakChestTier chestTier) {
        int id = R.drawable.dms_cup_blue_medium;
        switch (chestTier) {
            case RED:
                id = R.drawable.dms_cup_red_medium;
                break;
            case BRONZE:
                id = R.drawable.dms_cup_bronze_medium;
                break;
            case SILVER:
                id = R.drawable.dms_cup_silver_medium;
                break;
            case GOLD:
                id = R.drawable.dms_cup_gold_medium;
                break;
        }
        return id;
    }
    public static int getStreakChestLarge(Enums.StreakChestTier chestTier) {
        int id = R.drawable.dms_cup_blue_large;
        switch (chestTier) {
            case RED:
                id = R.drawable.dms_cup_red_large;
                break;
            case BRONZE:
                id = R.drawable.dms_cup_bronze_large;
                break;
            case SILVER:
                id = R.drawable.dms_cup_silver_large;
                break;
            case GOLD:
                id = R.drawable.dms_cup_gold_large;
                break;
        }
        return id;
    }

    public static int getStreakChestLid(Enums.StreakChestTier chestTier) {
        // Lid and body ids pair up per tier, so the two layers of a large cup always come from the
        // same color.
        int id = R.drawable.dms_cup_blue_large_lid;
        switch (chestTier) {
            case RED:
                id = R.drawable.dms_cup_red_large_lid;
                break;
            case BRONZE:
                id = R.drawable.dms_cup_bronze_large_lid;
                break;
            case SILVER:
                id = R.drawable.dms_cup_silver_large_lid;
                break;
            case GOLD:
                id = R.drawable.dms_cup_gold_large_lid;
                break;
        }
        return id;
    }

    public static int getStreakChestBody(Enums.StreakChestTier chestTier) {
        int id = R.drawable.dms_cup_blue_large_body;
        switch (chestTier) {
            case RED:
                id = R.drawable.dms_cup_red_large_body;
                break;
            case BRONZE:
                id = R.drawable.dms_cup_bronze_large_body;
                break;
            case SILVER:
                id = R.drawable.dms_cup_silver_large_body;
                break;
            case GOLD:
                id = R.drawable.dms_cup_gold_large_body;
                break;
        }
        return id;
    }
}
