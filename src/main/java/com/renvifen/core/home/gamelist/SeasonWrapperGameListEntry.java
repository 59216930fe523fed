/*
 * Wraps a season as a Suggestion entry, which sorts last by entry type. Being neither over nor
 * waiting on the opponent, it groups under YourTurn. It has no last move date, so recency ordering
 * falls back to createdDate.
 */
package com.renvifen.core.home.gamelist;

import com.renvifen.core.rankedplay.models.SeasonWrapper;

import java.util.Date;

public class SeasonWrapperGameListEntry implements GameListEntry {
    private SeasonWrapper season;
    private Date createdDate;

    @Override
    public boolean isGameOver() {
        return false;
    }

    @Override
    public boolean isTheirTurn() {
        return false;
    }

    @Override
    public Date getLastMoveDate() {
        return null;
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    @Override
    public EntryType getEntryType() {
        return EntryType.Suggestion;
    }

    public SeasonWrapper getSeason() {
        return season;
    }

    @Override
    public boolean isCompletedWithUnclaimedReward() {
        return false;
    }
}
