/*
 * Supplies a Facebook list entry with no game state. It is neither over nor waiting on the other
 * player, so it groups under YourTurn. Both of its dates are null, so its place by recency rests
 * on how Utils.nullableCompare treats nulls.
 */
package com.renvifen.core.home.gamelist;

import java.util.Date;

/**
 * A placeholder entry representing a Facebook game in the game list.
 */
public class FacebookGameListEntry implements GameListEntry {
    @Override
    public boolean isGameOver() {
        return false;
    }

    @Override
    public boolean isTheirTurn() {
        return false;
    }

    @Override
    public boolean isCompletedWithUnclaimedReward() {
        return false;
    }

    @Override
    public Date getLastMoveDate() {
        return null;
    }

    @Override
    public Date getCreatedDate() {
        return null;
    }

    @Override
    public EntryType getEntryType() {
        return EntryType.Facebook;
    }
}
