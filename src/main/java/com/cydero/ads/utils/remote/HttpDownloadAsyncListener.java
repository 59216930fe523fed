package com.cydero.ads.utils.remote;

/**
 * Told on the UI thread how an HttpDownloadAsyncTask ended.
 */
public interface HttpDownloadAsyncListener {
    void onRemoteSuccess(String response);

    void onRemoteError(Exception e);
}
