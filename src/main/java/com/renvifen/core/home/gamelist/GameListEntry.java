package com.renvifen.core.home.gamelist;

import java.util.Date;

/**
 * A game entry in the game list - all are of type {@link EntryType#GameSummary}
 * unless they are special entries from Facebook, DMS, Tournament, MOTD, etc.
 */
public interface GameListEntry {
    /**
     * Declaration order matters: the game list sorts entries within a group by this enum's order.
     */
    enum EntryType {Facebook, Motd, GameSummary, Dms, Tournament, Suggestion}

    boolean isGameOver();
    boolean isTheirTurn();
    boolean isCompletedWithUnclaimedReward();
    Date getLastMoveDate();
    Date getCreatedDate();
    EntryType getEntryType();
}
