/*
 * Represents a past opponent as a Contact in rematch lists. Its identity is id, exposed through
 * getUserId, while getId always returns 0. The extra text depends on currentGames: an empty map
 * shows when the last match was, one game shows whose turn it is, and more games show the count.
 * The checked and invited states are fixed at false, and their setters do nothing.
 */
package com.renvifen.core.modules.invite.contacts;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.util.TimeAgoParser;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"UnusedDeclaration"})
public class RematchCandidate implements Contact {
    private long id;
    private String displayName;
    private Date lastPlayed;
    private String pictureUrlLarge;
    private String pictureUrlMedium;
    private String pictureUrlSmall;
    private String name;
    private List<Enums.Games> games;
    // Starts empty rather than null, although setCurrentGames can still store null, and getExtra
    // handles both cases.
    private Map<String, Boolean> currentGames = new HashMap<>();

    @Override
    public String getName() {
        return displayName;
    }

    @Override
    public String getExtra() {
        String returnValue;
        if (currentGames == null || currentGames.size() == 0) {
            // A null or empty map falls back to the last-played text, formatted from lastPlayed.
            returnValue = Application.getContext().getString(R.string.last_played_time, TimeAgoParser.getFrom(lastPlayed, 14.0));
        } else {
            if (currentGames.size() == 1) {
                // With exactly one entry, the iterator's first key is that game. A true value
                // selects the your_turn string and false selects their_turn.
                String gamePlayed = currentGames.keySet().iterator().next();
                String status = currentGames.get(gamePlayed) ? Application.getContext().getString(R.string.your_turn) : Application.getContext().getString(R.string.their_turn);
                returnValue = Application.getContext().getString(R.string.currently_playing_player, status);
            } else {
                // Two or more games show only the count, so a map with 3 entries formats 3 into
                // the string.
                returnValue = Application.getContext().getString(R.string.currently_playing_int_games, currentGames.size());
            }
        }
        return returnValue;
    }

    @Override
    public String getPictureUrl() {
        return pictureUrlMedium;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void setChecked(boolean isChecked) {
        // This is necessary to fulfill Contact Interface
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public void setId(long id) {
        // This is necessary to fulfill Contact Interface
    }

    @Override
    public boolean isInvited() {
        return false;
    }

    @Override
    public void setInvited(boolean isInvited) {
        // This is necessary to fulfill Contact Interface
    }

    @Override
    public long getUserId() {
        return id;
    }

    @Override
    public void setUserId(long userId) {
        // This is necessary to fulfill Contact Interface
    }

    public Map<String, Boolean> getCurrentGames() {
        return currentGames;
    }

    public void setCurrentGames(Map<String, Boolean> currentGames) {
        this.currentGames = currentGames;
    }

    @Override
    public boolean equals(Object that) {
        boolean returnValue = true;
        if (this != that) {
            if (that instanceof RematchCandidate) {
                RematchCandidate thatUser = (RematchCandidate) that;
                // Equality uses only id. hashCode below mixes the same field, so equal candidates
                // hash alike.
                if (this.id != thatUser.id) {
                    returnValue = false;
                }
            } else {
                returnValue = false;
            }
        }
        return returnValue;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing the high half into the low half. For id = (1L
        // << 32) | 5, that gives 1 ^ 5 = 4.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int compareTo(Contact contact) {
        // The cast requires the other Contact to be a RematchCandidate, and any other type throws
        // ClassCastException. Ordering uses the name field, not displayName, which is what getName
        // returns.
        RematchCandidate rematchCandidate = (RematchCandidate) contact;
        return equals(rematchCandidate) ? 0 : name.compareToIgnoreCase(rematchCandidate.name);
    }

}
