/*
 * Sends the install-tracking POST only when LimitedEvent.isFirst reports "track_install" as a
 * first occurrence, and passes the response to the shared default handler.
 */
package com.renvifen.core.util.analytics.controllers;

import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.DefaultHttpResponseHandler;
import com.renvifen.core.util.LimitedEvent;

public class TrackInstallController {

    private static final String TAG = TrackInstallController.class.getCanonicalName();

    public static void trackInstall(){
        if (LimitedEvent.isFirst("track_install")) {
            APIAsyncClient.run(new TrackInstallCreateRequest(), DefaultHttpResponseHandler.INSTANCE);
        }
    }
}
