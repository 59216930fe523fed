/*
 * Keeps a single in-memory list of first-time lessons, seeded from local storage and refreshed
 * from the server at most once an hour unless forced. update either starts an asynchronous fetch
 * or reloads the list from storage; a successful fetch replaces both the list and the stored
 * copies, then posts FtueLessonsUpdatedEvent. getAvailableFtue filters the list by feature flag,
 * player level, time since account link and completion, and show opens the best match for a screen
 * in FtueViewFragment. The fetching flag blocks overlapping requests and is cleared on success,
 * failure, error, or when fetch skips the request.
 */
package com.renvifen.core.ftue;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.ftue.api.models.FtueLesson;
import com.renvifen.core.ftue.api.models.ScreenTrigger;
import com.renvifen.core.ftue.api.requests.FtueLessonsGetRequest;
import com.renvifen.core.ftue.api.requests.FtueLessonsGetResponse;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class FtueManager {
    private static FtueManager instance;

    /**
     * One hour is 3,600,000 ms; a list fetched longer ago than this is fetched again on the next
     * update.
     */
    private static final long MAX_CACHE_AGE = TimeUnit.HOURS.toMillis(1);
    /**
     * Time of the last successful fetch; it stays null until one succeeds, so the first update not
     * blocked by fetching starts a fetch.
     */
    private Date lastUpdate;

    /**
     * A lesson passes only when lessons are enabled, the player's level is at least
     * minPlayerLevel, the time since the account was linked is within maxDaysSinceInstall days,
     * and its completion event has not occurred. Example: a value of 7 allows 604,800,000 ms since
     * linking, so at day 8 the lesson drops out.
     */
    private static final Predicate<FtueLesson> AVAILABLE_LESSONS_PREDICATE = new Predicate<FtueLesson>() {
        @Override
        public boolean apply(FtueLesson ftueLesson) {
            return FtueManager.enabled() && ftueLesson.getMinPlayerLevel() <= AchievementManager.getInstance().getLevel()
                    && TimeUnit.DAYS.toMillis(ftueLesson.getMaxDaysSinceInstall()) >= System.currentTimeMillis() - Preferences.getInstance().getAccountLinkedTime()
                    && !LimitedEvent.hasOccurred(ftueLesson.getId() + ".ftue_lesson_completed");
        }
    };

    /**
     * True while a request is in flight; update does nothing while it is set.
     */
    private boolean fetching = false;

    private List<FtueLesson> ftueLessons = new ArrayList<>();

    /**
     * Seeds the list from storage so lessons exist before any network fetch finishes.
     */
    private FtueManager() {
        List<FtueLesson> storageFtueLessons = Application.getStorage().getAll(FtueLesson.class);
        ftueLessons.addAll(storageFtueLessons);
    }

    public static FtueManager getInstance() {
        if (instance == null) {
            instance = new FtueManager();
        }

        return instance;
    }

    public static boolean enabled() {
        return Settings.getMutableBoolean(R.bool.ftue_lessons_enabled);
    }

    public List<FtueLesson> getAvailableFtue() {
        // An empty list triggers a non-forced update; a fetch finishes later, so this call filters
        // the current, possibly still empty, list, while a storage reload fills it at once.
        if (ftueLessons.isEmpty()) {
            update(false);
        }

        return FP.filter(AVAILABLE_LESSONS_PREDICATE, ftueLessons);
    }

    private List<FtueLesson> getSortedFtueLessons(ScreenTrigger screenTrigger) {
        List<FtueLesson> sortedFtueLessons = new ArrayList<>();
        List<FtueLesson> ftueLessonsByTrigger = getAvailableFtue();

        for (FtueLesson ftueLesson : ftueLessonsByTrigger) {
            if (ftueLesson.getScreenTrigger() == screenTrigger) {
                sortedFtueLessons.add(ftueLesson);
            }
        }

        // Ascending by priority, so smaller numbers come first; for example, priorities 3, 1, 2
        // sort to 1, 2, 3.
        Collections.sort(sortedFtueLessons, new Comparator<FtueLesson>() {
            @Override
            public int compare(FtueLesson lhs, FtueLesson rhs) {
                return lhs.getPriority() - rhs.getPriority();
            }
        });

        return sortedFtueLessons;
    }

    /**
     * Returns the first not-yet-completed lesson for the screen in priority order, or null when
     * none remains.
     */
    public FtueLesson getFtueLesson(ScreenTrigger screenTrigger) {
        List<FtueLesson> ftueLessons = getSortedFtueLessons(screenTrigger);

        for (FtueLesson ftueLesson : ftueLessons) {
            if (!LimitedEvent.hasOccurred(ftueLesson.getId() + ".ftue_lesson_completed")) {
                return ftueLesson;
            }
        }

        return null;
    }

    /**
     * Does nothing when no lesson matches; otherwise the lesson reaches FtueViewFragment through
     * its Bundle under "ftue_lesson_key", which works because FtueLesson is Serializable.
     */
    public void show(FragmentManager fm, ScreenTrigger screenTrigger) {
        FtueLesson ftueLesson = getFtueLesson(screenTrigger);

        if (ftueLesson != null) {
            Bundle b = new Bundle();
            b.putSerializable("ftue_lesson_key", ftueLesson);
            BaseFragment.showDialogFragmentIfNotShowing(fm, FtueViewFragment.class, FtueViewFragment.TAG, b);
        }
    }

    public void update(boolean force) {
        if (!fetching) {
            // Fetches when forced, never fetched, or the last fetch is over an hour old; a call 30
            // minutes after a fetch reloads from storage, while one 61 minutes after fetches.
            if (force || lastUpdate == null || System.currentTimeMillis() - MAX_CACHE_AGE > lastUpdate.getTime()) {
                // Set before fetch so another update during the request is ignored.
                fetching = true;
                fetch();
            } else {
                // Within the cache age the list is rebuilt from storage, which holds the lessons
                // of the last successful fetch.
                ftueLessons.clear();
                List<FtueLesson> storageFtueLessons = Application.getStorage().getAll(FtueLesson.class);
                ftueLessons.addAll(storageFtueLessons);
            }
        }
    }

    private void fetch() {
        // A request is sent only when credentials exist and lessons are enabled.
        if (Preferences.haveCredentials() && enabled()) {
            APIRequest apiRequest = new FtueLessonsGetRequest().toAPIRequest();

            APIAsyncClient.run(apiRequest, new TypedAsyncHttpResponseHandler<FtueLessonsGetResponse>(new TypeToken<APIResponse<FtueLessonsGetResponse>>() {
            }) {
                @Override
                public void onSuccess(int statusCode, APIResponse<FtueLessonsGetResponse> content) {
                    // Records the fetch time that update compares against the one-hour limit.
                    lastUpdate = new Date();
                    fetching = false;

                    ftueLessons.clear();
                    ftueLessons.addAll(content.getData().getLessons());

                    // Clearing before writing means lessons the server no longer returns do not
                    // reappear on a later reload from storage.
                    Application.getStorage().clearData(FtueLesson.class);
                    for (FtueLesson ftueLesson : ftueLessons) {
                        Application.getStorage().put(ftueLesson.getId(), ftueLesson);
                    }

                    // Posted after storage is written, so listeners that read lessons see the new
                    // set.
                    Application.getEventBus().post(new FtueLessonsUpdatedEvent());
                }

                @Override
                public void onFailure(APIResponse<FtueLessonsGetResponse> content) {
                    // lastUpdate is left unchanged, so whether the next update fetches again
                    // depends on the previous fetch time.
                    super.onFailure(content);
                    fetching = false;
                }

                @Override
                public void onError(Throwable error) {
                    super.onError(error);
                    fetching = false;
                }
            });
        } else {
            // no request was started, so allow a later update to fetch
            fetching = false;
            Timber.d("Skipping ftue lessons fetch without credentials");
        }
    }

    /**
     * Carries no data; receivers query the manager for the new lessons.
     */
    public static class FtueLessonsUpdatedEvent {}
}
