/*
 * Adapts a TowerController into a game list entry, answering the list's questions from the tower
 * status and the controller's current game. Time checks add DiceMasterManager's server offset to
 * the device clock before comparing against the entry start time. Equality and hash code both use
 * the tower DTO id, so two entries for the same tower count as equal.
 */
package com.renvifen.core.dicemaster.util;

import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.models.TowerStatus;
import com.renvifen.core.home.gamelist.GameListEntry;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;

import java.util.Date;

public class DmsGameListEntry implements GameListEntry {

    private final TowerController towerController;

    public DmsGameListEntry(TowerController towerController) {
        this.towerController = towerController;
    }

    public TowerController getTowerController() {
        return towerController;
    }

    @Override
    public boolean isGameOver() {
        return false;
    }

    @Override
    public boolean isTheirTurn() {
        TowerStatus towerStatus = towerController.getTowerStatus();
        boolean isEarly = false;
        // Returns true only when both entry start and end times exist and the server-adjusted
        // current time is still before the start; any missing value gives false.
        if(towerStatus != null && towerStatus.getEntryStartTime() != null && towerStatus.getEntryEndTime() != null) {
            Date tmpDate = new Date(System.currentTimeMillis() + DiceMasterManager.getServerTimeOffset());
            isEarly = tmpDate.before(towerStatus.getEntryStartTime());
        }
        return isEarly;
    }

    @Override
    public boolean isCompletedWithUnclaimedReward() {
        return false;
    }

    @Override
    public Date getLastMoveDate() {
        DiceGame currentGame = towerController.getCurrentGame();
        // Without a current game there is no last move, so null is returned here.
        return currentGame != null ? currentGame.getCreatedDate() : null;
    }

    @Override
    public Date getCreatedDate() {
        DiceGame currentGame = towerController.getCurrentGame();
        // Without a current game the creation date falls back to now, a fresh Date on each call.
        return currentGame != null ? currentGame.getCreatedDate() : new Date();
    }

    @Override
    public EntryType getEntryType() {
        return EntryType.Dms;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when it is the same instance, or the same class with an equal tower DTO id; &&
        // binds tighter than ||, so the id check runs only after the class check passes.
        return this == o || !(o == null || getClass() != o.getClass())
                && towerController.getTowerDto().getId().equals(((DmsGameListEntry) o).towerController.getTowerDto().getId());
    }

    @Override
    public int hashCode() {
        return towerController.getTowerDto().getId().hashCode();
    }

    public boolean isFaded() {
        // Like isTheirTurn, but without requiring an entry end time: the entry is faded while the
        // server-adjusted current time is before a known entry start.
        return towerController.getTowerStatus() != null && towerController.getTowerStatus().getEntryStartTime() != null &&
                new Date(System.currentTimeMillis() + DiceMasterManager.getServerTimeOffset()).before(towerController.getTowerStatus().getEntryStartTime());
    }
}
