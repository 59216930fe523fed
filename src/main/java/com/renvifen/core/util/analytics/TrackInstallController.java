/*
 * Sends the install-tracking request to the API at most as often as LimitedEvent.isFirst allows
 * for the "track_install" key, using a bare AsyncHttpResponseHandler whose result is not inspected
 * here.
 */
package com.renvifen.core.util.analytics;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.util.LimitedEvent;

public class TrackInstallController {

    private static final String TAG = TrackInstallController.class.getCanonicalName();
    private static final String EVENT = "track_install";

    public static void trackInstall() {

        if (LimitedEvent.isFirst(EVENT)) {
            APIAsyncClient.run(new TrackInstallCreateRequest().toAPIRequest(),new AsyncHttpResponseHandler());
        }

    }

}
