/*
 * Chooses one entry to fill the suggested-game slot of the game list. An event flagged for the
 * suggested cell wins first, unless the event list is null or the disable_suggested_event setting
 * is on. Otherwise a random suggested user is picked, preferring those that pass the combined
 * predicate and falling back to any suggested user. The result is null when neither list has
 * entries.
 */
package com.renvifen.core.suggestions;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.renvifen.core.home.api.SuggestedUsersManager;
import com.renvifen.core.home.gamelist.GameListEntry;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.lobby.models.Event;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

import java.util.List;
import java.util.Random;

public class SuggestedGamesManager {

    /**
     * Built once at class load from the SuggestedUsersManager singleton, combining the promoted,
     * Facebook-buddy and phantom-buddy predicates into one filter.
     */
    private static final Predicate<SuggestedUser> SUGGESTED_GAME_USER_PREDICATE = FP.disjunctionPredicate(
            SuggestedUsersManager.getInstance().PROMOTED_USER_PREDICATE,
            SuggestedUsersManager.FACEBOOK_BUDDY_PREDICATE,
            SuggestedUsersManager.PHANTOM_BUDDY_PREDICATE
    );

    public static GameListEntry getSuggestedGame() {
        List<Event> events = SpecialEventManager.getInstance().getEvents();

        // The first event in list order whose shouldShowInSuggestedCell is true is returned, so
        // later events are never considered.
        if (events != null && !Settings.getMutableBoolean(R.bool.disable_suggested_event)) {
            for (Event e : events) {
                if (e.shouldShowInSuggestedCell()) {
                    return e;
                }
            }
        }

        List<SuggestedUser> allSuggestedUsers = SuggestedUsersManager.getInstance().getAllSuggestedUsers();
        List<SuggestedUser> suggestedUsersToShow = FP.filter(SUGGESTED_GAME_USER_PREDICATE, allSuggestedUsers);

        // With three matching users, nextInt(3) picks index 0, 1 or 2 uniformly; a single match
        // skips the Random call and takes index 0.
        if (suggestedUsersToShow != null && suggestedUsersToShow.size() > 0) {
            Random random = new Random();
            return suggestedUsersToShow.get(
                    suggestedUsersToShow.size() > 1 ? random.nextInt(suggestedUsersToShow.size()) : 0
            );
        } else if (allSuggestedUsers != null && allSuggestedUsers.size() > 0) {
            // Fallback ignores the predicate, so any suggested user can be shown when none match
            // it.
            Random random = new Random();
            return allSuggestedUsers.get(
                    allSuggestedUsers.size() > 1 ? random.nextInt(allSuggestedUsers.size()) : 0
            );
        } else {
            // Reached when both lists are null or empty, so callers must handle a null entry.
            return null;
        }
    }

}
