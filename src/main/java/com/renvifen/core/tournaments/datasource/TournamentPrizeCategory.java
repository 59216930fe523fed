/*
 * Maps integer keys to prize categories through a lookup table that is built from values() the
 * first time it is needed. valueOf(int) gets the table from the synchronized getter, so the table
 * is filled once and shared by every later lookup.
 */
package com.renvifen.core.tournaments.datasource;

import java.util.HashMap;
import java.util.Map;

public enum TournamentPrizeCategory {
    UNKNOWN(0),
    DID_NOT_PLACE(1),
    GRAND_PRIZE(2),
    WINNERS_CIRCLE(3),
    HONORABLE_MENTION(4);

    /**
     * Stays null until the first call of the getter below fills it.
     */
    private static Map<Integer, TournamentPrizeCategory> integerTournamentPrizeCategoryMap = null;

    private int key;

    TournamentPrizeCategory(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /**
     * Unlike the built-in valueOf(String), this returns null for a key with no constant. For
     * example, 4 gives HONORABLE_MENTION but 5 gives null, not UNKNOWN.
     */
    public static TournamentPrizeCategory valueOf(int key) {
        Map<Integer, TournamentPrizeCategory> integerTournamentPrizeCategoryMap = getIntegerTournamentPrizeCategoryMap();
        return integerTournamentPrizeCategoryMap.get(key);
    }

    public static synchronized Map<Integer, TournamentPrizeCategory> getIntegerTournamentPrizeCategoryMap() {
        if (integerTournamentPrizeCategoryMap == null) {
            integerTournamentPrizeCategoryMap = new HashMap<>();
            for (TournamentPrizeCategory tournamentPrizeCategory : TournamentPrizeCategory.values()) {
                integerTournamentPrizeCategoryMap.put(tournamentPrizeCategory.getKey(), tournamentPrizeCategory);
            }
        }
        return integerTournamentPrizeCategoryMap;
    }
}
