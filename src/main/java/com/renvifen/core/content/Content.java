/*
 * Static entry point to one lazily created ContentManager, whose hooks republish list refreshes
 * and fresh downloads on the application event bus. Creating the manager also registers a bus
 * subscriber that refetches the content list whenever the account switches. update() limits list
 * fetches to one per five minutes, unless it is forced or nothing is cached. The CommodityKey
 * overloads unwrap the key and answer false or null, or do nothing, when the key is null.
 */
package com.renvifen.core.content;

import android.app.Activity;

import com.renvifen.core.Application;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.content.api.v4.ContentGetResponse;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.UserController;

import java.io.File;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class Content {

    private static final long CACHE_REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(5);

    private static ContentManager manager;

    /**
     * Millis of the last fetch request. It starts at 0, so the first update with credentials
     * always fetches.
     */
    private static long lastUpdate;

    private static ContentManager getManager() {
        if (manager == null) {
            manager = new ContentManager() {
                @Override
                protected void onContentListUpdated(ContentGetResponse data) {
                    Application.getEventBus().post(new ContentUpdatedEvent(data));
                }

                @Override
                protected void onReceived(ContentDto dto, File directory, boolean wasAlreadyDownloaded) {
                    // Content the downloader already had, with no downloading phase, posts no
                    // event.
                    if (!wasAlreadyDownloaded) {
                        Application.getEventBus().post(new ContentDownloadedEvent(dto, directory));
                    }
                }
            };

            // Registered once, together with the manager. The handler calls fetchContentList
            // directly, so account switches bypass the throttle in update().
            Application.getEventBus().register(new Object() {
                public void onEvent(UserController.AccountSwitchEvent event) {
                    getManager().fetchContentList();
                }
            });
        }

        return manager;
    }

    public static boolean hasContent(final ContentType type, final String commodityKey) {
        return getManager().hasContent(type, commodityKey);
    }

    public static boolean hasContent(final ContentType type, final CommodityKey commodityKey) {
        return commodityKey != null && hasContent(type, commodityKey.getKey());
    }

    public static void update() {
        update(false);
    }

    public static void update(final boolean forceUpdate) {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping content update without credentials");
            return;
        }

        // The timestamp is set before the request, so even a failed fetch blocks unforced retries
        // for five minutes. Example: after a fetch at time t with a response cached, a call at t+3
        // min is skipped and one at t+6 min fetches.
        if (System.currentTimeMillis() - lastUpdate > CACHE_REFRESH_INTERVAL || getManager().getCachedResponse() == null || forceUpdate) {
            lastUpdate = System.currentTimeMillis();
            getManager().fetchContentList();
        }
    }

    public static boolean isContentDownloaded(ContentType type, String key) {
        return getManager().isContentDownloaded(type, key);
    }

    public static ContentDto getContentDto(ContentType type, String key) {
        return getManager().getContentDto(type, key);
    }

    public static void acquire(ContentType type, String key, boolean wifiOnly, boolean display, Activity a, ContentManager.ContentListener listener) {
        getManager().acquire(type, key, wifiOnly, display, a, listener);
    }

    public static File getContent(ContentType type, String key) {
        return getManager().getContent(type, key);
    }

    public static boolean isContentDownloaded(final ContentType type, final CommodityKey commodityKey) {
        return commodityKey != null && getManager().isContentDownloaded(type, commodityKey.getKey());
    }

    public static ContentDto getContentDto(final ContentType type, final CommodityKey commodityKey) {
        return commodityKey != null ? getContentDto(type, commodityKey.getKey()) : null;
    }

    public static void acquire(final ContentType type, final CommodityKey commodityKey, final boolean wifiOnly, final boolean display, final Activity a, final ContentManager.ContentListener listener) {
        if (commodityKey != null) {
            acquire(type, commodityKey.getKey(), wifiOnly, display, a, listener);
        }
    }

    public static File getContent(final ContentType type, final CommodityKey commodityKey) {
        return commodityKey != null ? getContent(type, commodityKey.getKey()) : null;
    }

    /**
     * Posted only for content that was actually downloaded now, carrying the entry and the
     * directory the downloader reported.
     */
    private static class ContentDownloadedEvent {
        private final ContentDto dto;
        private final File directory;

        public ContentDownloadedEvent(ContentDto dto, File directory) {
            this.dto = dto;
            this.directory = directory;
        }
    }

    /**
     * Posted after every successful fetch, whether or not the version changed.
     */
    public static class ContentUpdatedEvent {
        private final ContentGetResponse response;

        public ContentUpdatedEvent(ContentGetResponse response) {
            this.response = response;
        }
    }
}
