/*
 * Looks up content entries in the content list cached in application storage and downloads their
 * assets, one download per URL. fetchContentList sends the cached version to the server, deletes
 * downloaded packages whose URL changed, replaces the cache when the version differs, and calls
 * onContentListUpdated. acquire resolves the entry, applies the Wi-Fi gate (optionally asking the
 * user), then starts a ContentDownloader unless that URL is already in flight. Listeners are kept
 * per URL, so late callers join the running download and every waiter hears its outcome.
 * Subclasses observe through the two protected hooks.
 */
package com.renvifen.core.content;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;

import com.cydero.utils.network.ContentDownloader;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.content.api.v4.ContentGetRequest;
import com.renvifen.core.content.api.v4.ContentGetResponse;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.util.ContentDownloaderFactory;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentManager {
    /**
     * URLs whose download has started and not yet finished. It is checked before starting, so each
     * URL has at most one download running.
     */
    private Set<String> inFlight = new HashSet<>();

    /**
     * Listeners waiting on each URL. They are added before the download starts and removed on
     * failure or receipt, and several acquire calls for one URL share one list.
     */
    private Map<String, List<ContentListener>> extraListeners = new ArrayMap<>();

    /**
     * NO_CONTENT means no entry or no URL, NETWORK_FAILURE means the downloader failed,
     * NOT_ON_WIFI means Wi-Fi was required and no prompt was allowed, and USER_ABORTED means the
     * mobile-data prompt was canceled.
     */
    public enum Reason {
        NO_CONTENT,
        NETWORK_FAILURE,
        NOT_ON_WIFI,
        USER_ABORTED,
    }

    public boolean hasContent(ContentType type, String key) {
        return getContentDto(type, key) != null;
    }


    public boolean isContentDownloaded(ContentType type, String key) {
        final ContentDto dto = getContentDto(type, key);

        // Requires a URL because downloads are addressed by URL; whether the content counts as
        // acquired is left to the downloader.
        return dto != null && dto.getUrl() != null && ContentDownloaderFactory.contentDownloader(dto.getUrl()).isAcquired();
    }

    public ContentDto getContentDto(ContentType type, String key) {
        final ContentGetResponse response = getCachedResponse();

        if (response != null) {
            return response.getContentDto(type, key);
        } else {
            return null;
        }
    }

    /**
     * Read from storage on every lookup, so each hasContent or getContentDto call goes to storage.
     * It is null until a fetched list has been stored.
     */
    public ContentGetResponse getCachedResponse() {
        return Application.getStorage().get("cached_response", ContentGetResponse.class);
    }

    public void fetchContentList() {
        final ContentGetResponse cached = getCachedResponse();
        // Null on a first fetch; otherwise the server receives the version already held.
        final String version = cached != null ? cached.getVersion() : null;

        APIAsyncClient.run(new ContentGetRequest(version),
                new TypedAsyncHttpResponseHandler<ContentGetResponse>(ContentGetResponse.TYPE) {
                    @Override
                    public void onSuccess(int httpStatus, APIResponse<ContentGetResponse> content) {
                        if ((version != null) &&   // this was already in the cache
                                (!content.getData().getVersion().equals(version))) {    //the versions do not match
                            deleteChangedAssets(cached, content.getData());
                        }
                        // Example: with v1 cached and v2 returned, old packages with changed URLs
                        // are deleted, then v2 is stored. If v1 comes back again, nothing is
                        // deleted and the cache is not rewritten, yet the hook below still fires.
                        if (version == null || !content.getData().getVersion().equals(version)) {
                            Application.getStorage().put("cached_response", (Serializable) content.getData());
                        }

                        ContentManager.this.onContentListUpdated(content.getData());
                    }
                });
    }

    /**
     * Runs after the cache write, so getContentDto already sees the new list.
     */
    protected void onContentListUpdated(ContentGetResponse data) {
        // hook
    }

    public void acquire(final ContentType type, final String key, final boolean wifiOnly,
                        final boolean display, final Activity a, final ContentListener listener) {

        // NO_CONTENT is reported synchronously, before any Wi-Fi check.
        final ContentDto dto = getContentDto(type, key);
        if ((dto == null) || (dto.getUrl() == null)) {
            if (listener != null) {
                listener.onFailure(Reason.NO_CONTENT);
            }
            return;
        }

        downloadContent(dto, wifiOnly, display, a, listener);
    }

    private void downloadContent(final ContentDto dto, final boolean wifiOnly, final boolean display, final Activity activity, final ContentListener listener) {
        // Blocks only when wifiOnly is set and the device is off Wi-Fi. With display and an
        // activity, the user may choose mobile data; otherwise the listener gets NOT_ON_WIFI.
        if (!Utils.onWifi() && wifiOnly) {

            if (display && (activity != null)) {
                new AlertDialogBuilder(activity)
                        .setTitle(R.string.flow_downloading_prompt_mobile_data_title)
                        .setMessage(R.string.flow_downloading_prompt_mobile_data_message)
                        .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Accepting passes display as true, so the download shows a
                                // progress dialog on this activity.
                                downloadContent(dto, true, activity, listener);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Canceling runs the OnCancelListener below, which reports
                                // USER_ABORTED.
                                dialog.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                if (listener != null) {
                                    listener.onFailure(Reason.USER_ABORTED);
                                }
                            }
                        })
                        .show();
            } else {
                if (listener != null) {
                    listener.onFailure(Reason.NOT_ON_WIFI);
                }
            }
        } else {
            downloadContent(dto, display, activity, listener);
        }
    }

    private void downloadContent(ContentDto dto, boolean display, Activity activity, final ContentListener listener) {
        final String contentUrl = dto.getUrl();

        // Rechecked because this overload is also reached from the prompt's positive button.
        if (contentUrl == null) {
            if (listener != null) {
                listener.onFailure(Reason.NO_CONTENT);
            }
            return;
        }

        if (listener != null) {
            // Registered even when the URL is already in flight, so the listener joins the running
            // download; the same listener added twice is called twice.
            addContentListener(contentUrl, listener);
        }

        if (!inFlight(dto)) {
            final ContentDownloader contentDownloader = ContentDownloaderFactory.contentDownloader(contentUrl);
            if (display && activity != null) {
                // The progress dialog's cancel handler is empty, so canceling neither stops the
                // download nor notifies listeners.
                contentDownloader.withProgressDialog(activity, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                });
            }

            // Marked before acquire so that a callback arriving during acquire, which removes the
            // URL, leaves the set correct.
            inFlight.add(contentUrl);
            contentDownloader.acquire(createContentDownloadListener(dto));
        }
    }

    private boolean inFlight(ContentDto dto) {
        return inFlight.contains(dto.getUrl());
    }

    private void addContentListener(String contentUrl, ContentListener listener) {
        List<ContentListener> listeners = extraListeners.get(contentUrl);
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        // Putting the list back also stores a newly created one; for an existing list it is a
        // no-op.
        extraListeners.put(contentUrl, listeners);
    }

    private ContentDownloader.ContentDownloadListener createContentDownloadListener(final ContentDto dto) {
        return new ContentDownloader.ContentDownloadListener() {
            // Stays true unless onDownloading fires, so content the downloader already held is
            // reported as already downloaded.
            public boolean wasAlreadyDownloaded = true;

            @Override
            public void onFailure() {
                inFlight.remove(dto.getUrl());
                // Removing the list both notifies and forgets every waiter, and clearing inFlight
                // lets a later acquire start a fresh download.
                final List<ContentListener> listeners = extraListeners.remove(dto.getUrl());
                if (listeners != null) {
                    for (ContentListener listener : listeners) {
                        listener.onFailure(Reason.NETWORK_FAILURE);
                    }
                }
            }

            @Override
            public void onDownloading() {
                wasAlreadyDownloaded = false;
                // Uses get, not remove: waiters stay registered for the final onReceived or
                // onFailure.
                final List<ContentListener> listeners = extraListeners.get(dto.getUrl());
                if (listeners != null) {
                    for (ContentListener listener : listeners) {
                        listener.onDownloading();
                    }
                }
            }

            @Override
            public void onReceived(File directory) {
                inFlight.remove(dto.getUrl());
                // The hook runs before the listeners, and with the freshness flag gathered during
                // this download.
                ContentManager.this.onReceived(dto, directory, wasAlreadyDownloaded);

                final List<ContentListener> listeners = extraListeners.get(dto.getUrl());
                if (listeners != null) {
                    for (ContentListener listener : listeners) {
                        listener.onReceived(directory);
                    }
                    // Cleared only after every waiter has been called.
                    extraListeners.remove(dto.getUrl());
                }
            }
        };
    }

    protected void onReceived(ContentDto dto, File directory,
                              final boolean wasAlreadyDownloaded) {
    }

    private void deleteChangedAssets(ContentGetResponse oldResponse, ContentGetResponse newResponse) {
        // since we fetch all the content url, the version simply tells us if anything changed
        // we need to check each installed package to see which one had it's content url changed
        // and delete that old package
        for (ContentDto oldDto : oldResponse.getContent()) {
            // Matches entries by item. Example: item X at U1 before and U2 now removes U1's
            // package, and X's new package is not fetched until someone acquires it.
            final ContentDto newDto = newResponse.getContentDto(oldDto.getItem());
            if (oldDto.getUrl() != null
                    && (newDto == null || newDto.getUrl() == null || !newDto.getUrl().equals(oldDto.getUrl()))) {
                // the old package is gone or points to different content than the new package
                deleteContentFrom(oldDto.getUrl());
            }
        }
    }

    private void deleteContentFrom(String url) {
        // Removal is by URL, so every entry sharing that URL loses its package.
        ContentDownloaderFactory.contentDownloader(url).remove();
    }

    public File getContent(ContentType type, String commodityId) {
        final ContentDto content = getContentDto(type, commodityId);
        // Returns whatever the downloader reports for the URL, or null when there is no entry or
        // URL.
        return content != null && content.getUrl() != null ? ContentDownloaderFactory.contentDownloader(content.getUrl()).get() : null;
    }

    /**
     * No-op base, so callers can override only the callbacks they need.
     */
    public static class EmptyContentListener implements ContentListener {
        @Override
        public void onFailure(Reason reason) {
        }

        @Override
        public void onDownloading() {
        }

        @Override
        public void onReceived(File file) {
        }
    }

    /**
     * onDownloading is forwarded each time the downloader reports it. After onFailure or
     * onReceived from a download, the listener is unregistered.
     */
    public interface ContentListener {
        void onFailure(Reason reason);

        void onDownloading();

        void onReceived(File directory);
    }
}
