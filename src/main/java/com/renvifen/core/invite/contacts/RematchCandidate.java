/*
 * Represents another player offered for a rematch, exposing id, display name, picture and presence
 * as a WBContact and building a status line from the games already in progress with them.
 */
package com.renvifen.core.invite.contacts;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.dice.free.R;

import java.util.HashMap;
import java.util.Map;

public class RematchCandidate implements WBContact {
    private long id;
    private String name;
    private String pictureUrlMedium;
    private String displayName;
    private User.Presence presence;
    /**
     * Maps a game id to whether it is the local user's turn in it; setCurrentGames replaces the
     * whole map.
     */
    private Map<String, Boolean> currentGames = new HashMap<String, Boolean>();

    @Override
    public long getRenviFenId() {
        return id;
    }

    @Override
    public String getName(){
        return displayName;
    }

    public String getExtra() {
        String extra;
        if(currentGames == null || currentGames.size() == 0) {
            extra = Application.getContext().getString(R.string.start_a_new_game);
        } else if(currentGames.size() == 1) {
            String gameId = currentGames.keySet().iterator().next();
            String state = Res.getString(currentGames.get(gameId) ? R.string.your_turn : R.string.their_turn);
            extra = Res.phrase(R.string.currently_playing_player)
                    .put("state", state)
                    .format().toString();
        } else {
            // Two or more games show only a count, e.g. three entries format x_game with 3.
            extra = Res.phrase(R.string.currently_playing_int_games)
                .put("games", Res.pluralPhrase(R.plurals.x_game, currentGames.size()).format())
                .format().toString();
        }
        return extra;
    }

    @Override
    public String getPictureUrl() {
        return pictureUrlMedium;
    }

    @Override
    public User.Presence getPresence() {
        return presence;
    }

    public void setCurrentGames(Map<String, Boolean> currentGames) {
        this.currentGames = currentGames;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RematchCandidate that = (RematchCandidate) o;

        // Identity is id plus name; displayName, picture, presence and games are ignored, matching
        // hashCode.
        if (id != that.id) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
