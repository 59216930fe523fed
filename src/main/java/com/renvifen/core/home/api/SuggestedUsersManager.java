/*
 * Keeps the cached suggested opponents and splits them into three views: promoted buddies, other
 * suggestions and one match of the day. It also keeps that cache in step with local storage and
 * the server. A lazily created singleton loads the stored users and a persisted map of decided
 * promoted ids, then starts a GET. Each successful fetch goes through setSuggestedUsers, which
 * rewrites storage, rebuilds the three views without phantom entries and posts
 * SuggestedUsersUpdatedEvent. A request start or failure posts only
 * SuggestedUsersStateUpdatedEvent, so listeners can read isInFlight. A POST is sent once promoted
 * buddies run low, and a failed POST is retried by the next fetchSuggestions.
 */
package com.renvifen.core.home.api;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.newGameMenu.api.v3.SuggestedUsersResponse;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.suggestions.SuggestedUsersGetRequest;
import com.renvifen.core.suggestions.SuggestedUsersPostRequest;
import com.renvifen.core.suggestions.UserSuggestionType;
import com.renvifen.core.util.EnvironmentSwitchEvent;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.UserController;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class SuggestedUsersManager {

    /**
     * Five minutes, in milliseconds (300000). A non-forced fetchSuggestions skips the GET while
     * lastUpdate is younger than this.
     */
    public static final long MAX_CACHE_AGE = TimeUnit.MINUTES.toMillis(5);
    public static final String PROMOTED_BUDDY_DECLINED = SuggestedUsersManager.class.getName() + ".promotedBuddyDeclined";
    public static final String NEW_MATCHES_SEEN = SuggestedUsersManager.class.getName() + ".newMatchesSeen";
    /**
     * Storage key for a Boolean set to true when a POST fails or errors. fetchSuggestions consumes
     * it: it writes false and retries the POST instead of a GET.
     */
    public static final String KEY_POST_REQUEST_FAILED = SuggestedUsersManager.class.getName() + ".postRequestFailed";

    public static final Predicate<SuggestedUser> FACEBOOK_BUDDY_PREDICATE = new Predicate<SuggestedUser>() {
        @Override
        public boolean apply(SuggestedUser arg) {
            return arg.getType() == SuggestedUser.SuggestedUserType.Facebook;
        }
    };
    public static final Predicate<SuggestedUser> PHANTOM_BUDDY_PREDICATE = new Predicate<SuggestedUser>() {
        @Override
        public boolean apply(SuggestedUser arg) {
            return arg.getType() == SuggestedUser.SuggestedUserType.FacebookFriendsWithoutAccounts;
        }
    };
    public static final Predicate<SuggestedUser> EXCLUDE_PHANTOM_BUDDY_PREDICATE = new Predicate<SuggestedUser>() {
        @Override
        public boolean apply(SuggestedUser arg) {
            return !PHANTOM_BUDDY_PREDICATE.apply(arg);
        }
    };
    public static final Predicate<SuggestedUser> MOTD_PREDICATE = new Predicate<SuggestedUser>() {
        @Override
        public boolean apply(SuggestedUser arg) {
            return arg.getType() == SuggestedUser.SuggestedUserType.MatchOfTheDay;
        }
    };

    /**
     * An instance field, not static, because it reads decidedUsers. A promoted buddy the user
     * already rejected or started a game with stops matching. DecidedUsers.get returns false for
     * unknown ids, so the negation never unboxes null.
     */
    public final Predicate<SuggestedUser> PROMOTED_USER_PREDICATE = new Predicate<SuggestedUser>() {
        @Override
        public boolean apply(SuggestedUser arg) {
            final SuggestedUser.SuggestedUserType type = arg.getType();
            return type == SuggestedUser.SuggestedUserType.PromotedBuddy &&
                    !decidedUsers.get(arg.getId());
        }
    };
    /**
     * Matches everything that is neither a still-undecided promoted buddy nor the match of the
     * day. A promoted buddy that has been decided therefore falls into this list.
     */
    private final Predicate<SuggestedUser> NON_PROMOTED_USER_PREDICATE = new Predicate<SuggestedUser>() {
        @Override
        public boolean apply(SuggestedUser arg) {
            return !PROMOTED_USER_PREDICATE.apply(arg) &&
                    arg.getType() != SuggestedUser.SuggestedUserType.MatchOfTheDay;
        }
    };
    private static SuggestedUsersManager instance;
    private final DecidedUsers decidedUsers;
    /**
     * True from the moment a GET or POST is sent until any of its callbacks runs.
     */
    private boolean inFlight;
    private Date lastUpdate;
    /**
     * Refresh time sent by the server. While it is non-null, getPromotedUsers returns an empty
     * list.
     */
    private Date nextPromotedBuddiesRefresh;
    private List<SuggestedUser> promotedUsers;
    private List<SuggestedUser> nonPromotedUsers;

    private SuggestedUser motd;
    private List<SuggestedUser> allSuggestedUsers = new ArrayList<>();

    private SuggestedUsersManager() {
        Application.getEventBus().register(this);
        final DecidedUsers cached = DecidedUsers.getCached();
        // decidedUsers must be assigned before setSuggestedUsers on the next line, because
        // PROMOTED_USER_PREDICATE reads it.
        this.decidedUsers = cached == null ? new DecidedUsers() : cached;
        setSuggestedUsers(Application.getStorage().getAll(SuggestedUser.class));
        // Derived from the full list. Phantom entries never have the promoted type, so the result
        // is the same as filtering the non-phantom list.
        promotedUsers = getPromotedUsers(allSuggestedUsers);
        fetchSuggestionsGet();
    }

    /**
     * The first call builds the instance, which registers on the event bus and starts a GET.
     */
    public static SuggestedUsersManager getInstance() {
        if (instance == null) {
            instance = new SuggestedUsersManager();
        }
        return instance;
    }

    private List<SuggestedUser> getPromotedUsers(List<SuggestedUser> users) {
        // Any non-null refresh time gives an empty list, whether or not that time has passed yet.
        // With no refresh time, the list is filtered by PROMOTED_USER_PREDICATE.
        return nextPromotedBuddiesRefresh != null ? new ArrayList<SuggestedUser>() : FP.filter(PROMOTED_USER_PREDICATE, users);
    }

    public List<SuggestedUser> getNonPromotedUsers() {
        return nonPromotedUsers;
    }

    public SuggestedUser getMotd() {
        return motd;
    }

    public List<SuggestedUser> getPromotedBuddies() {
        return promotedUsers;
    }

    public void fetchSuggestions() {
        fetchSuggestions(false);
    }

    public void fetchSuggestions(boolean force) {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping suggested users fetch without credentials");
        } else {
            final Boolean postRequestFailed = Application.getStorage().get(KEY_POST_REQUEST_FAILED, Boolean.class);
            // A stored POST failure takes priority. The flag is cleared first, so a second call
            // does not send a second retry.
            if (postRequestFailed != null && postRequestFailed) {
                Application.getStorage().put(KEY_POST_REQUEST_FAILED, false);
                fetchSuggestionsPost();
                return;
            }
            // Example: lastUpdate taken 6 minutes ago is older than the 5-minute limit, so a GET
            // runs. At 3 minutes, only force or a null lastUpdate triggers it.
            if (lastUpdate == null || force || lastUpdate.getTime() < (System.currentTimeMillis() - MAX_CACHE_AGE)) {
                fetchSuggestionsGet();
            }
        }
    }

    private void fetchSuggestionsGet() {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping suggested users fetch without credentials");
            return;
        }
        inFlight = true;
        final SuggestedUsersGetRequest suggestedUsersGetRequest = new SuggestedUsersGetRequest(UserSuggestionType.DEFAULT);
        APIAsyncClient.run(suggestedUsersGetRequest.toAPIRequest(), new TypedAsyncHttpResponseHandler<SuggestedUsersResponse>(new TypeToken<APIResponse<SuggestedUsersResponse>>() {
        }) {

            @Override
            public void onSuccess(int status, APIResponse<SuggestedUsersResponse> content) {
                inFlight = false;
                lastUpdate = new Date();
                // Assigned before setSuggestedUsers, so getPromotedUsers sees the new refresh time
                // when it rebuilds the promoted list.
                nextPromotedBuddiesRefresh = content.getData().getNextPromotedBuddiesRefresh();
                setSuggestedUsers(content.getData().getSuggestedUsers());
            }

            @Override
            public void onFailure(APIResponse<SuggestedUsersResponse> response) {
                inFlight = false;
                Application.getEventBus().post(new SuggestedUsersStateUpdatedEvent());
            }

            @Override
            public void onError(Throwable errorMessage) {
                inFlight = false;
                Application.getEventBus().post(new SuggestedUsersStateUpdatedEvent());
            }
        });
        // Posted right after the request is sent, so listeners see inFlight as true.
        Application.getEventBus().post(new SuggestedUsersStateUpdatedEvent());
    }

    private void fetchSuggestionsPost() {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping suggested users fetch without credentials");
            return;
        }
        inFlight = true;
        final SuggestedUsersPostRequest suggestedUsersPostRequest = new SuggestedUsersPostRequest(UserSuggestionType.DEFAULT);
        APIAsyncClient.run(suggestedUsersPostRequest.toAPIRequest(), new TypedAsyncHttpResponseHandler<SuggestedUsersResponse>(new TypeToken<APIResponse<SuggestedUsersResponse>>() {
        }) {

            @Override
            public void onSuccess(int status, APIResponse<SuggestedUsersResponse> content) {
                inFlight = false;
                // A POST returns a fresh batch, so past decisions are cleared both in memory and
                // in storage.
                decidedUsers.clear();
                decidedUsers.save();
                lastUpdate = new Date();
                nextPromotedBuddiesRefresh = content.getData().getNextPromotedBuddiesRefresh();
                setSuggestedUsers(content.getData().getSuggestedUsers());
            }

            @Override
            public void onFailure(APIResponse<SuggestedUsersResponse> response) {
                inFlight = false;
                // Records the failure so the next fetchSuggestions retries the POST instead of a
                // GET.
                Application.getStorage().put(KEY_POST_REQUEST_FAILED, true);
                Application.getEventBus().post(new SuggestedUsersStateUpdatedEvent());
            }

            @Override
            public void onError(Throwable errorMessage) {
                inFlight = false;
                Application.getStorage().put(KEY_POST_REQUEST_FAILED, true);
                Application.getEventBus().post(new SuggestedUsersStateUpdatedEvent());
            }
        });
        Application.getEventBus().post(new SuggestedUsersStateUpdatedEvent());
    }

    public List<SuggestedUser> getAllSuggestedUsers() {
        return allSuggestedUsers;
    }

    private void setSuggestedUsers(List<SuggestedUser> users) {
        // Stored SuggestedUser data is wiped and rewritten one entry per id, so storage mirrors
        // allSuggestedUsers.
        allSuggestedUsers.clear();
        allSuggestedUsers.addAll(users);
        Application.getStorage().clearData(SuggestedUser.class);
        for (SuggestedUser user : allSuggestedUsers) {
            save(user);
        }

        final List<SuggestedUser> emptyToNull = Utils.emptyIfNull(users);
        // Phantom entries stay in allSuggestedUsers and storage but are dropped from all three
        // views.
        final List<SuggestedUser> nonPhantom = FP.filter(EXCLUDE_PHANTOM_BUDDY_PREDICATE, emptyToNull);
        nonPromotedUsers = getNonPromotedUsers(nonPhantom);
        promotedUsers = getPromotedUsers(nonPhantom);
        motd = getMotd(nonPhantom);
        // Every list update resets the new-matches-seen limited event before listeners are
        // notified.
        LimitedEvent.reset(NEW_MATCHES_SEEN);
        Application.getEventBus().post(new SuggestedUsersUpdatedEvent());
    }

    private SuggestedUser getMotd(List<SuggestedUser> nonPhantomSuggestedUsers) {
        return FP.find(MOTD_PREDICATE, nonPhantomSuggestedUsers);
    }

    private List<SuggestedUser> getNonPromotedUsers(List<SuggestedUser> users) {
        return FP.filter(NON_PROMOTED_USER_PREDICATE, users);
    }

    public void save(SuggestedUser suggestedUser) {
        Application.getStorage().put(suggestedUser.getId(), suggestedUser);
    }

    /**
     * Removes the user from nonPromotedUsers, allSuggestedUsers and storage, but not from
     * promotedUsers or motd.
     */
    public void removeSuggestedUser(SuggestedUser suggestedUser) {
        if (suggestedUser != null) {
            nonPromotedUsers.remove(suggestedUser);
            allSuggestedUsers.remove(suggestedUser);
            Application.getStorage().delete(suggestedUser.getId(), SuggestedUser.class);
        }
    }

    /**
     * Example: with a minimum queued of 2 and three promoted buddies, one rejection leaves 2.
     * Since 2 ≤ 2, a POST is sent if the refresh time is null or already past.
     */
    public void onPromotedBuddyRejected(long id) {
        removePromotedUser(id);
        if (shouldPostForRefresh()) {
            fetchSuggestionsPost();
        }
    }

    public void onPromotedBuddyNewGameStarted(long id) {
        removePromotedUser(id);
        if (shouldPostForRefresh()) {
            fetchSuggestionsPost();
        }
    }

    /**
     * Removing the user does not touch motd, so it is cleared here.
     */
    public void onMatchOfTheDayStarted(SuggestedUser suggestedUser) {
        removeSuggestedUser(suggestedUser);
        motd = null;
    }

    private boolean shouldPostForRefresh() {
        final boolean listTooSmall = promotedUsers.size() <= getPromotedBuddiesMinimumQueued();
        // A null refresh time counts as refreshable.
        final boolean canRefresh = nextPromotedBuddiesRefresh == null || nextPromotedBuddiesRefresh.getTime() < System.currentTimeMillis();
        return listTooSmall && canRefresh;
    }

    private void removePromotedUser(long id) {
        for (SuggestedUser promotedUser : promotedUsers) {
            if (promotedUser.getId() == id) {
                // The decision is recorded and persisted before removal, so this user stays
                // filtered out even after a later GET returns it again.
                decidedUsers.put(id, true);
                decidedUsers.save();
                promotedUsers.remove(promotedUser);
                // The loop stops right after removing from the list it iterates. Continuing the
                // for-each would throw ConcurrentModificationException.
                break;
            }
        }
    }

    private static int getPromotedBuddiesMinimumQueued() {
        // Threshold read from settings. A promoted list at or below this size allows a refresh
        // POST.
        return Settings.getMutableInt(R.integer.promoted_buddies_minimum_queued);
    }

    public boolean isInFlight() {
        return inFlight;
    }

    public Date getNextPromotedBuddiesRefresh() {
        return nextPromotedBuddiesRefresh;
    }

    /**
     * Always uses a GET, ignoring both the cache age and the stored POST-failure flag.
     */
    public void onPromotedBuddiesActivated() {
        fetchSuggestionsGet();
    }

    //////////////////////////////////////////////////
    //// Events
    //////////////////////////////////////////////////

    public void onEvent(EnvironmentSwitchEvent environmentSwitchEvent) {
        // reset clears lastUpdate, so the following fetchSuggestions does not skip the GET for
        // cache age.
        reset();
        fetchSuggestions();
    }

    public void onEvent(UserController.AccountSwitchEvent accountSwitchEvent) {
        reset();
        fetchSuggestions();
    }

    //////////////////////////////////////////////////
    //// Misc
    //////////////////////////////////////////////////

    public void reset() {
        // Clears the in-memory views and decisions only. allSuggestedUsers, stored users and the
        // persisted decision map are left as they are.
        lastUpdate = null;
        nextPromotedBuddiesRefresh = null;
        nonPromotedUsers.clear();
        promotedUsers.clear();
        motd = null;
        decidedUsers.clear();
    }

    /**
     * Maps a promoted user id to whether it was decided. The whole map is persisted under KEY and
     * reloaded by the constructor.
     */
    private static class DecidedUsers extends HashMap<Long, Boolean> {
        private static final String KEY = DecidedUsers.class.getCanonicalName() + ".key";

        public DecidedUsers() {
            super(16);
        }

        @Override
        public Boolean get(Object key) {
            final Boolean decided = super.get(key);
            // A missing id reads as false rather than null, which keeps the predicates' unboxing
            // free of null.
            return decided != null ? decided : false;
        }

        public static DecidedUsers getCached() {
            return Application.getStorage().get(KEY, DecidedUsers.class);
        }

        public void save() {
            Application.getStorage().put(KEY, this);
        }
    }

    //////////////////////////////////////////////////
    //// Messages
    //////////////////////////////////////////////////

    public static class SuggestedUsersStateUpdatedEvent {
    }

    /**
     * Posted only from setSuggestedUsers, after the lists have been rebuilt. A request start or
     * failure posts the plain state event instead.
     */
    public static class SuggestedUsersUpdatedEvent extends SuggestedUsersStateUpdatedEvent {
    }
}
