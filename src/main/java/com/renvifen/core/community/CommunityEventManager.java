/*
 * Keeps a single shared cache of community events, the parsed content for each event, and the
 * "last seen" progress numbers for each event. On first use, the instance loads events saved in
 * storage, restores the saved State, then starts a network fetch. That fetch overwrites stored
 * events and requests each event's font, event, icon and vanity content. An event counts as ready
 * only when all of that content is on disk, and getContent builds and keeps the parsed content for
 * such an event. Leaderboard calls are static and report back only through the listener, after
 * formatting each entry with the shared formatter.
 */
package com.renvifen.core.community;

import android.support.v4.util.ArrayMap;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.fontain.Fontain;
import com.cydero.fontain.interfaces.FontFamily;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.community.api.CommunityEventLeaderboardGetRequest;
import com.renvifen.core.community.api.CommunityEventLeaderboardGetResponse;
import com.renvifen.core.community.api.CommunityEventsGetRequest;
import com.renvifen.core.community.api.CommunityEventsGetResponse;
import com.renvifen.core.community.content.CommunityEventContent;
import com.renvifen.core.community.models.CommunityEvent;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentManager;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.util.Preferences;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class CommunityEventManager {
    /**
     * Storage key for the persisted State, prefixed with the class name so it stays distinct from
     * other stored entries.
     */
    private static final String STATE_KEY = CommunityEventManager.class.getName() + ".state_key";

    private static CommunityEventManager instance;
    /**
     * Static so the static leaderboard handler can pass it to each entry. It is created with
     * grouping turned on in the constructor.
     */
    private static DecimalFormat formatter;

    /**
     * Keyed by event key and filled from storage, then from each successful fetch. A put with an
     * existing key replaces that event.
     */
    private final Map<String, CommunityEvent> events;
    /**
     * Parsed content per event key, filled lazily by getContent. Only successful builds are
     * stored, so a miss is retried on the next call.
     */
    private final Map<String, CommunityEventContent> content;

    private final State state;

    /**
     * Time of the last successful fetch. While it is null, fetch always calls acquire.
     */
    private Date lastUpdate;
    /**
     * One hour, or 3,600,000 ms.
     */
    private static final long MAX_CACHE_AGE = TimeUnit.HOURS.toMillis(1);

    /**
     * Shared by getReadyEvents and isEventReady so both apply the same readiness test.
     */
    private final Predicate<? super CommunityEvent> READY_PREDICATE = new Predicate<CommunityEvent>() {
        @Override
        public boolean apply(CommunityEvent event) {
            return hasDownloadedRequiredContent(event);
        }
    };

    /**
     * Stored events load before the fetch starts, so callers see cached events until a response
     * arrives. A missing saved State falls back to an empty one.
     */
    private CommunityEventManager() {
        formatter = new DecimalFormat();
        formatter.setGroupingUsed(true);

        events = new ArrayMap<>();
        content = new ArrayMap<>();
        populateEventsFromStorage(events);

        State state = Application.getStorage().get(STATE_KEY, State.class);
        this.state = state != null ? state : new State();
        acquire();
    }

    /**
     * For each stored event, also requests its font family and registers it with Fontain when the
     * file arrives, so cached events get their fonts after a restart.
     */
    private void populateEventsFromStorage(Map<String, CommunityEvent> events) {
        for (final CommunityEvent event : Application.getStorage().getAll(CommunityEvent.class)) {
            events.put(event.getKey(), event);
            Content.acquire(ContentType.FontFamily, event.getFontFamily(), false, false, null, new ContentManager.EmptyContentListener() {
                @Override
                public void onReceived(File contentFile) {
                    Fontain.addFontFamilyFromDir(event.getFontFamily(), contentFile);
                }
            });
        }
    }

    /**
     * The first call builds the instance, which reads storage and starts a network fetch.
     */
    public static CommunityEventManager getInstance()
    {
        if (instance == null) {
            instance = new CommunityEventManager();
        }
        return instance;
    }

    /**
     * Without credentials it returns before any request, so lastUpdate stays null and the next
     * fetch tries again.
     */
    private void acquire() {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping community event fetch without credentials");
            return;
        }

        APIAsyncClient.run(
                new CommunityEventsGetRequest(),
                new TypedAsyncHttpResponseHandler<CommunityEventsGetResponse>(CommunityEventsGetResponse.TYPE_TOKEN) {
                    @Override
                    public void onSuccess(int statusCode, APIResponse<CommunityEventsGetResponse> content) {
                        lastUpdate = new Date();
                        // Stored events are wiped before the new ones are written, so storage
                        // matches the latest response. The in-memory map is only overwritten key
                        // by key.
                        Application.getStorage().clearData(CommunityEvent.class);
                        for (final CommunityEvent event : content.getData().getEvents()) {
                            Application.getStorage().put(event.getKey(), event);
                            events.put(event.getKey(), event);
                            Content.acquire(ContentType.FontFamily, event.getFontFamily(), false, false, null, new ContentManager.EmptyContentListener() {
                                @Override
                                public void onReceived(File contentFile) {
                                    Fontain.addFontFamilyFromDir(event.getFontFamily(), contentFile);
                                }
                            });
                            Content.acquire(ContentType.CommunityEvent, event.getKey(), false, false, null, null);
                            Content.acquire(ContentType.InlineIcons, event.getCommodityKey(), false, false, null, null);
                            // Only the first threshold reward's commodity icon is requested.
                            // get(0) expects at least one reward.
                            Content.acquire(ContentType.InlineIcons, event.getPersonalGoalConfig().getThresholdRewards().get(0).getCommodityKey(), false, false, null, null);
                            Content.acquire(ContentType.VanityItems, event.getVanityDieCommodityKey(), false, false, null, null);
                        }
                        // This flag is set in memory only. It reaches storage the next time a
                        // progress setter saves the whole State.
                        state.pendingRewardClaims = content.getData().isPendingRewardClaims();
                    }

                    @Override
                    public void onFailure(APIResponse<CommunityEventsGetResponse> response) {
                        super.onFailure(response);
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                    }
                }
        );
    }

    /**
     * Returns 0 for an event with no recorded value.
     */
    public int getLastSeenPersonalProgress(String eventKey) {
        return state.getLastSeenPersonalProgress(eventKey);
    }

    public int getLastSeenCommunityProgress(String eventKey) {
        return state.getLastSeenCommunityProgress(eventKey);
    }

    /**
     * Each setter saves the whole State under STATE_KEY right away.
     */
    public void setLastSeenCommunityProgress(String eventKey, int progress) {
        state.setLastSeenCommunityProgress(eventKey, progress);
        Application.getStorage().put(STATE_KEY, state);
    }

    public void setLastSeenPersonalProgress(String eventKey, int progress) {
        state.setLastSeenPersonalProgress(eventKey, progress);
        Application.getStorage().put(STATE_KEY, state);
    }

    public CommunityEvent getEvent(String eventKey) {
        return events.get(eventKey);
    }

    /**
     * Returns the map's live values view, not a copy.
     */
    public Collection<CommunityEvent> getEvents() {
        return events.values();
    }

    /**
     * Example: with lastUpdate at 10:00, a call at 10:30 gives now minus one hour = 9:30, which is
     * not after 10:00, so there is no fetch. At 11:01 it is after 10:00, so acquire runs.
     */
    public void fetch(boolean refresh) {
        if (refresh || lastUpdate == null || System.currentTimeMillis() - MAX_CACHE_AGE > lastUpdate.getTime()) {
            acquire();
        }
    }

    /**
     * The same listener is passed to all three requests. Font and vanity content are not requested
     * here.
     */
    public void fetchContentForEvent(CommunityEvent event, ContentManager.ContentListener contentFetchListener) {
        Content.acquire(ContentType.CommunityEvent, event.getKey(), false, false, null, contentFetchListener);
        Content.acquire(ContentType.InlineIcons, event.getCommodityKey(), false, false, null, contentFetchListener);
        Content.acquire(ContentType.InlineIcons, event.getPersonalGoalConfig().getThresholdRewards().get(0).getCommodityKey(), false, false, null, contentFetchListener);
    }

    /**
     * A null font family means no font is needed. Otherwise the family must already be registered
     * in Fontain, and all four content items must be downloaded.
     */
    public boolean hasDownloadedRequiredContent(CommunityEvent event) {
        return
                (event.getFontFamily() == null || hasFont(event.getFontFamily())) &&
                Content.isContentDownloaded(ContentType.CommunityEvent, event.getKey()) &&
                Content.isContentDownloaded(ContentType.InlineIcons, event.getCommodityKey()) &&
                Content.isContentDownloaded(ContentType.InlineIcons, event.getPersonalGoalConfig().getThresholdRewards().get(0).getCommodityKey()) &&
                Content.isContentDownloaded(ContentType.VanityItems, event.getVanityDieCommodityKey());
    }

    /**
     * Linear search over every registered family for an exact name match.
     */
    private boolean hasFont(final String fontName) {
        return FP.find(new Predicate<FontFamily>() {
            @Override
            public boolean apply(FontFamily fontFamily) {
                return fontFamily.getName().equals(fontName);
            }
        }, Fontain.getFontManager().getAllFontFamilies()) != null;
    }

    public Collection<CommunityEvent> getReadyEvents() {
        return FP.filter(READY_PREDICATE, getEvents());
    }

    public boolean isEventReady(CommunityEvent event) {
        return READY_PREDICATE.apply(event);
    }

    /**
     * Returns null when the event's content directory is missing or it has no ContentDto. In that
     * case nothing is stored, so a later call retries.
     */
    public CommunityEventContent getContent(String eventKey) {
        CommunityEventContent eventContent = content.get(eventKey);
        if (eventContent == null) {
            File rootDir = Content.getContent(ContentType.CommunityEvent, eventKey);
            ContentDto contentDto = Content.getContentDto(ContentType.CommunityEvent, eventKey);
            if (rootDir != null && rootDir.exists() && contentDto != null) {
                eventContent = new CommunityEventContent(rootDir, contentDto.getMetadata());
                content.put(eventKey, eventContent);
            }
        }
        return eventContent;
    }

    /**
     * If end is before start, calls onFailure without sending a request. An equal start and end is
     * sent.
     */
    public static void fetchLeaderboardEntries(String eventKey, long start, long end, LeaderboardType leaderboardType, LeaderboardListener leaderboardListener)
    {
        if (end < start) {
            leaderboardListener.onFailure();
            return;
        }

        APIRequest request = new CommunityEventLeaderboardGetRequest(start, end, eventKey, leaderboardType).toAPIRequest();
        APIAsyncClient.run(request, getLeaderboardEntriesHandler(leaderboardListener));
    }

    /**
     * Asks for entries around the current user's id instead of a rank range.
     */
    public static void fetchNearbyLeaderboardEntries(String eventKey, LeaderboardType leaderboardType, LeaderboardListener leaderboardListener)
    {
        APIRequest request = new CommunityEventLeaderboardGetRequest(Preferences.getInstance().getUserId(), eventKey, leaderboardType).toAPIRequest();
        APIAsyncClient.run(request, getLeaderboardEntriesHandler(leaderboardListener));
    }

    private static TypedAsyncHttpResponseHandler<CommunityEventLeaderboardGetResponse> getLeaderboardEntriesHandler(final LeaderboardListener leaderboardListener)
    {
        // Null response data is routed to onFailure, so the listener has a single failure path.
        return new TypedAsyncHttpResponseHandler<CommunityEventLeaderboardGetResponse>(new TypeToken<APIResponse<CommunityEventLeaderboardGetResponse>>() {})
        {
            @Override
            public void onSuccess(int statusCode, APIResponse<CommunityEventLeaderboardGetResponse> content)
            {
                CommunityEventLeaderboardGetResponse response = content.getData();
                if (response == null)
                {
                    onFailure(content);
                    return;
                }
                List<LeaderboardEntry> entries = response.getLeaderboard();
                for (LeaderboardEntry leaderboardEntry : entries)
                    leaderboardEntry.process(formatter);

                // Both ranks are -1 for an empty list. Otherwise they come from the first and last
                // entries, so entries ranked 11 through 20 give 11 and 20.
                long firstRank = -1, lastRank = -1;
                if (!entries.isEmpty()) {
                    firstRank = entries.get(0).getRank();
                    lastRank = entries.get(entries.size() - 1).getRank();
                }

                leaderboardListener.onSuccess(entries, firstRank, lastRank, response.getTotalEntries());
            }

            @Override
            public void onFailure(APIResponse<CommunityEventLeaderboardGetResponse> response)
            {
                leaderboardListener.onFailure();
            }

            @Override
            public void onError(Throwable error)
            {
                leaderboardListener.onFailure();
            }
        };
    }

    /**
     * Serializable so storage can save it. Progress values missing from either map read as 0.
     */
    public static class State implements Serializable {
        boolean pendingRewardClaims;
        Map<String, Integer> lastSeenCommunityProgress = new HashMap<String, Integer>();
        Map<String, Integer> lastSeenPersonalProgress = new HashMap<String, Integer>();

        int getLastSeenPersonalProgress(String eventKey) {
            Integer progress = lastSeenPersonalProgress.get(eventKey);
            return progress != null ? progress : 0;
        }

        int getLastSeenCommunityProgress(String eventKey) {
            Integer progress = lastSeenCommunityProgress.get(eventKey);
            return progress != null ? progress : 0;
        }

        void setLastSeenPersonalProgress(String eventKey, int progress) {
            lastSeenPersonalProgress.put(eventKey, progress);
        }

        void setLastSeenCommunityProgress(String eventKey, int progress) {
            lastSeenCommunityProgress.put(eventKey, progress);
        }

        /**
         * Produces text like {Community:[e1:40]Personal:[e1:7]}. HashMap order decides the entry
         * order, and pendingRewardClaims is left out.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("{");

            builder.append("Community:");
            for(Map.Entry<String, Integer> entry : lastSeenCommunityProgress.entrySet()) {
                builder.append("[")
                        .append(entry.getKey())
                        .append(":")
                        .append(entry.getValue())
                        .append("]");
            }

            builder.append("Personal:");
            for(Map.Entry<String, Integer> entry : lastSeenPersonalProgress.entrySet()) {
                builder.append("[")
                        .append(entry.getKey())
                        .append(":")
                        .append(entry.getValue())
                        .append("]");
            }

            builder.append("}");

            return builder.toString();
        }
    }
}
