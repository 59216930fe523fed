/*
 * Decides when to send an open request and handles its result. open checks and records the "open"
 * limited event. run builds the request, adds a referral id if one is given, and submits it
 * asynchronously. On success the returned data is stored through Preferences. A failure carrying
 * error code 8001 clears the stored credentials.
 */
package com.renvifen.core.util.opens;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

/**
 * Fires an "opens" request at most once per hour, unless forced
 */
public class OpensManager {
    
    /**
     * The anonymous TypeToken subclass keeps the full generic type
     * APIResponse<OpenCreateResponse>, which erasure would otherwise lose, so the handler can
     * parse the nested data.
     */
    private static final Type TYPE = new TypeToken<APIResponse<OpenCreateResponse>>() {}.getType();
    
    public static void open(boolean force) {
        open(force, null);
    }
    
    public static void open(boolean force, String referralId) {
        if (force) {
            // A forced open still records the event, so the one-hour window restarts from now.
            LimitedEvent.occur("open");
            run(referralId);
        } else {
            if (LimitedEvent.sinceInterval("open", 1, TimeUnit.HOURS)) {
                // The event is recorded before the request is sent, so a request that later fails
                // still counts, and no unforced retry happens until an hour has passed.
                LimitedEvent.occur("open");
                run(referralId);
            }
        }
    }
    
    private static void run(String referralId) {
        OpenCreateRequest request = new OpenCreateRequest();
        if (referralId != null) {
            request.setReferralId(referralId);
        }

        TypedAsyncHttpResponseHandler<OpenCreateResponse> onSessionStartListener = new TypedAsyncHttpResponseHandler<OpenCreateResponse>(TYPE) {
            @Override
            public void onSuccess(int statusCode, APIResponse<OpenCreateResponse> content) {
                // A null response body is ignored and leaves the stored data as it was.
                if (content != null) {
                    Preferences.set(Application.getContext(), content.getData());
                }
            }

            @Override
            public void onFailure(APIResponse<OpenCreateResponse> content) {
                // Only error code 8001 clears credentials. Other codes, a missing error object and
                // a null body all leave state unchanged.
                if (content != null && content.getError() != null) {
                    if (content.getError().getCode() == 8001) {
                        Preferences.clearCredentials();
                    }
                }
            }
        };
        APIAsyncClient.run(request.toAPIRequest(), onSessionStartListener);
    }
}
