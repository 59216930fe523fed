// Stand-in for the AppsSavvy SDK (the real SDK is not available): only the members this program uses.
package com.appssavvy.sdk.utils;

public interface ASVAdListener {
    void attemptingToFetchAd(String message);

    void failedToReceiveAd(String errorMessage);

    void adOpened(boolean success);

    void userClickedThrough(boolean success);

    void userClosedAd(boolean success);
}
