/*
 * Posts a batch of ClientEvents as one request and reports the outcome to a ReportListener. The
 * response handler maps onSuccess to onReportSuccess, and maps both onFailure and onError to
 * onReportFailure.
 */
package com.renvifen.core.util.analytics.datasource;

import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.AsyncHttpResponseHandler;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

import java.util.List;

public class RenviFenAnalyticsDataSource
{
    private final static String TAG = RenviFenAnalyticsDataSource.class.getCanonicalName();

    public static void reportEvents(List<ClientEvent> clientEvents, final ReportListener listener) {
        RenviFenAnalyticsPostRequestDto dto = new RenviFenAnalyticsPostRequestDto(clientEvents);

        // When the event-analytics setting is off, the method returns before any request is made,
        // and the listener is never called.
        if (!Settings.getMutableBoolean(R.bool.android_event_analytics_enabled)) {
            return;
        }

        APIAsyncClient.run(dto.toAPIRequest(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String response) {
                listener.onReportSuccess();
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                listener.onReportFailure();
            }

            @Override
            public void onError(Throwable throwable) {
                listener.onReportFailure();
            }
        });
    }

    /**
     * Callback for the result of one reportEvents call. It is package-private, so only code in
     * this package can implement it.
     */
    interface ReportListener {
        void onReportSuccess();
        void onReportFailure();
    }

}
