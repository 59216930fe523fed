/*
 * Keeps three counters of rewarded-video uses, stored as one object in app storage. getHistory
 * returns the stored copy or a new zeroed one. Increment methods save at once, while setters
 * change only this instance until save is called.
 */
package com.renvifen.core.ads;

import com.renvifen.core.Application;

import java.io.Serializable;

public class IncentivizedAdViewHistory implements Serializable {

    /**
     * Storage key, taken from the canonical class name, so renaming or moving the class changes
     * where history is read and written.
     */
    private static final String TAG = IncentivizedAdViewHistory.class.getCanonicalName();
    private int bonusRollsVideoCount = 0;
    private int tournamentReEntryCount = 0;
    private int dmsResurrectCount = 0;

    public static IncentivizedAdViewHistory getHistory() {
        IncentivizedAdViewHistory storedHistory = Application.getStorage().get(TAG, IncentivizedAdViewHistory.class);

        // Nothing stored yet: a zeroed instance is returned, and it is not written until an
        // increment or save.
        if (storedHistory == null) {
            storedHistory = new IncentivizedAdViewHistory();
        }

        return storedHistory;
    }

    public int getBonusRollsVideoCount() {
        return bonusRollsVideoCount;
    }

    public void setBonusRollsVideoCount(int bonusRollsVideoCount) {
        this.bonusRollsVideoCount = bonusRollsVideoCount;
    }

    public void incrementBonusRollsVideoCount() {
        bonusRollsVideoCount++;
        this.save();
    }

    public int getTournamentReEntryCount() {
        return tournamentReEntryCount;
    }

    public void setTournamentReEntryCount(int tournamentReEntryCount) {
        this.tournamentReEntryCount = tournamentReEntryCount;
    }

    public void incrementTournamentReEntryCount() {
        tournamentReEntryCount++;
        this.save();
    }

    public int getDmsResurrectCount() {
        return dmsResurrectCount;
    }

    public void setDmsResurrectCount(int dmsResurrectCount) {
        this.dmsResurrectCount = dmsResurrectCount;
    }

    public void incrementDmsResurrectCount() {
        dmsResurrectCount++;
        this.save();
    }

    /**
     * Writes this instance's three counts under TAG, replacing whatever object was stored there.
     */
    public void save() {
        Application.getStorage().put(TAG, this);
    }
}
