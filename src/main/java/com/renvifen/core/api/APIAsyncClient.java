/*
 * Runs API requests asynchronously and adds app-wide behaviour around each caller's response
 * handler. The wrapper-request entry point records the wrapper's class in a shared list until the
 * transport signals finish, so isRunning can report whether a request of that type is in flight.
 * It then hands the converted request to the plain entry point. That entry point uses the shared
 * HTTP transport unless one is passed in, and wraps the handler again to log results, clear or
 * count failures, trigger a maintenance check, hide the spinner and show a throttled toast before
 * forwarding each callback.
 */
package com.renvifen.core.api;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.Connectivity;
import com.renvifen.core.util.SafeToast;
import com.renvifen.jarcore.GameContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class APIAsyncClient {

    private static String TAG = APIAsyncClient.class.getCanonicalName();
    /**
     * Classes of wrapper requests now in flight. It is a list rather than a set, so two concurrent
     * requests of the same class add two entries. Every access locks on the list itself so that
     * adds from callers and removals from callbacks don't interleave.
     */
    private static final List<Class> runningRequests = new ArrayList<Class>();
    private static final long FAILURE_TOAST_SILENT_PERIOD = 10000; // 10 seconds
    /**
     * Time in milliseconds of the last failure toast shown. Starting at 0 means the first failure
     * always shows, since the current time is far more than the silent period past the epoch.
     */
    private static long lastFailureNotification = 0;

    /**
     * User agent string of the form "Cydero + GameName/Version (PackageName)".
     */
    public static final String AGENT_STRING = "Cydero + %s/%s (%s)";

    /**
     * Run an APIRequest using the default (non test) HTTP client
     */
    public static void run(APIRequestWrapper req, AsyncHttpResponseHandler responseHandler) {
        // Final copies let the anonymous handler below capture the arguments.
        final APIRequestWrapper req1 = req;
        final AsyncHttpResponseHandler responseHandler1 = responseHandler;
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                responseHandler1.onStart();
            }

            @Override
            public void onFinish() {
                synchronized(runningRequests) {
                    // List.remove drops only one matching entry, so with two requests of the same
                    // class in flight, isRunning stays true until both have finished.
                    runningRequests.remove(req1.getClass());
                }

                responseHandler1.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                responseHandler1.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(Throwable error) {
                // The one-argument failure form funnels into the two-argument one with null
                // content, so the caller only ever sees the latter.
                onFailure(error, null);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                responseHandler1.onFailure(error, content);
            }
        };

        synchronized(runningRequests) {
            // Registered before dispatch, so isRunning already reports true while the request is
            // queued; removal happens only in onFinish above.
            runningRequests.add(req.getClass());
        }
        run(req.toAPIRequest(), handler);
    }

    public static boolean isRunning(Class request) {
        synchronized(runningRequests) {
            // Matches by Class equality, so a subclass of the given class does not count as
            // running.
            return runningRequests.indexOf(request) != -1;
        }
    }

    private static final ApiClient HTTP_CLIENT = new HttpAsyncApiClient();

    public static void run(APIRequest req, AsyncHttpResponseHandler responseHandler) {
        // Uses the single shared HttpAsyncApiClient instance as the transport.
        run(req, responseHandler, HTTP_CLIENT);
    }

    /**
     * Run an APIRequest using the given HTTP client transport
     */
    public static void run(APIRequest req, AsyncHttpResponseHandler responseHandler, ApiClient client){
        final AsyncHttpResponseHandler responseHandler2 = responseHandler;
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                responseHandler2.onStart();
            }

            @Override
            public void onFinish() {
                responseHandler2.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                GameContext.getInstance().log().v(TAG, statusCode + " " + content);
                // Any successful response clears the maintenance flag.
                Connectivity.setMaintenance(false);
                responseHandler2.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(Throwable error) {
                onFailure(error, null);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                GameContext.getInstance().log().v(TAG, "Error content: " + content );
                // Hide the persistent spinner overlay
                BaseFragment.hideSpinner();
                // Count failures while connected; otherwise report the lost connection
                if(Connectivity.isConnected()) {
                    // Failures while connected add to a shared counter. A failure while
                    // disconnected is not counted and shows the connection-unavailable toast
                    // instead.
                    Connectivity.errorCount++;
                } else {

                    Connectivity.setMaintenance(false);
                    // Hide the persistent spinner overlay
                    BaseFragment.hideSpinner();
                    APIAsyncClient.notifyConnectionFailure(Application.getContext().getString(R.string.connection_unavailable));
                }
                // Multiple connectivity failures? Check for maintenance
                if(Connectivity.errorCount >= 3) {
                    Connectivity.checkMaintenanceEndpoint();
                }
                // The caller's handler is notified last, after the spinner and connectivity state
                // have been updated.
                responseHandler2.onFailure(error, content);
            }
        };

        client.run(req, handler);
    }

    /**
     * Displays an on-screen message to the user with a message about connection failure.
     */
    public static void notifyConnectionFailure(String message) {
        // We silently ignore toast requests within our suppression period
        if((new Date().getTime() - lastFailureNotification) >= FAILURE_TOAST_SILENT_PERIOD) {
            // Our silent period expired, show the toast and reset our periodicity
            lastFailureNotification = new Date().getTime();
            // Example: a toast shown at t=0 s suppresses calls at 4 s and 9.9 s; a call at 10 s is
            // shown and restarts the window.
            SafeToast.show(message, Toast.LENGTH_SHORT);
        }
    }
}
