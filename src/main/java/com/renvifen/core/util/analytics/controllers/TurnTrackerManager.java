/*
 * Counts turns in persisted storage, and the count falls back to 1 once more than a day has passed
 * since the second turn was recorded. finishTurn reads the count through getCurrentTurn, adds one
 * and saves it. saveTurnCount stamps the date only when the saved count is exactly 2. With no
 * stored date, getCurrentTurn ignores any saved count, so the first finishTurn always saves 2 and
 * sets the date.
 */
package com.renvifen.core.util.analytics.controllers;

import com.renvifen.core.Application;
import com.renvifen.core.storage.IStorage;
import com.renvifen.core.util.Preferences;

import java.util.Date;
import java.util.Random;

public class TurnTrackerManager {
    private static final Random random = new Random(Preferences.getInstance().getUserId());

    public static int getCurrentTurn() {
        IStorage coherentStorageManager = Application.getStorage();
        Date turnExpirationDate = coherentStorageManager.get("turnTrackerDate", Date.class);
        Integer turnCount = 1;
        // if the date has been set and it is not yet 24 hours after the date, get the current turn count
        if (turnExpirationDate != null) {
            Date currentDate = new Date();
            // Example: the second turn is saved at noon, and a read one day and one minute later
            // finds a gap over 86400000 ms and returns 1. The next finishTurn then saves 2 and
            // restarts the window.
            if (currentDate.getTime() - turnExpirationDate.getTime() <= 86400000L) {
                Integer savedTurnCount = coherentStorageManager.get("turnTrackerKey", Integer.class);
                if (savedTurnCount != null) {
                    turnCount = savedTurnCount;
                }
            }
        }
        return turnCount;
    }

    public static void finishTurn() {
        int currentTurn = getCurrentTurn() + 1;
        saveTurnCount(currentTurn);
    }

    private static void saveTurnCount(int turnCount) {
        IStorage coherentStorageManager = Application.getStorage();
        // when the turn count reaches two, record the date
        if (turnCount == 2) {
            coherentStorageManager.put("turnTrackerDate", new Date());
        }
        coherentStorageManager.put("turnTrackerKey", turnCount);
    }

}
