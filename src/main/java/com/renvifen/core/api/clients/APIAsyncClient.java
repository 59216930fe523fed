/*
 * Sends API requests through a shared ApiClient, which is Volley by default. ALONE requests run at
 * once. LOW requests wait in a queue until a HIGH request arrives, and then the whole queue is
 * sent: one request directly, or several as a single BatchedRequest. Before a request is sent, its
 * handler's completion listener is wrapped so the Connectivity listener hears each outcome. When
 * the device is offline, the handler gets an error and a rate-limited toast is shown instead.
 */
package com.renvifen.core.api.clients;

import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.BatchedRequest;
import com.renvifen.core.api.batching.BatchedRequestDto;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.interfaces.ApiClient;
import com.renvifen.core.api.interfaces.OnCompleteListener;
import com.renvifen.core.api.volley.VolleyClient;
import com.renvifen.core.util.Connectivity;
import com.renvifen.core.util.SafeToast;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import timber.log.Timber;

public final class APIAsyncClient {
    /**
     * Classes of wrapped requests still in flight, guarded by locking the list itself. Duplicates
     * are kept, so two requests of one class add two entries, and isRunning stays true until both
     * complete.
     */
    private static final List<Class> runningRequests = new ArrayList<>();

    private static ConcurrentLinkedQueue<APIRequest> queuedRequests = new ConcurrentLinkedQueue<>();
    /**
     * Time in milliseconds of the last toast; starting at 0 lets the first failure show.
     */
    private static long lastFailureNotification = 0;

    /**
     * User agent of the form "Cydero + GameName/VersionCode (PackageName)".
     */
    public static final String AGENT_STRING = "Cydero + %s/%s (%s)";

    /**
     * Public and not final, so it can be replaced; it serves direct runs and receives batches.
     */
    public static ApiClient HTTP_CLIENT = new VolleyClient();

    public static ApiClient getHttpClient() {
        return HTTP_CLIENT;
    }

    public static void run(final APIRequestWrapper req, TypedAsyncHttpResponseHandler responseHandler) {
        // This listener replaces any listener already on the handler; each outcome removes one
        // entry for the request's class.
        responseHandler.setOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onSuccess() {
                onComplete();
            }

            @Override
            public void onFailure(int statusCode) {
                onComplete();
            }

            @Override
            public void onError(Throwable e) {
                onComplete();
            }

            private void onComplete() {
                synchronized (runningRequests) {
                    runningRequests.remove(req.getClass());
                }
            }
        });
        // The class is added before the request starts, so a fast completion cannot try to remove
        // it before it exists.
        synchronized (runningRequests) {
            runningRequests.add(req.getClass());
        }
        run(req.toAPIRequest(), responseHandler);
    }

    public static boolean isRunning(Class request) {
        synchronized (runningRequests) {
            return runningRequests.indexOf(request) != -1;
        }
    }

    private static void run(APIRequest req, TypedAsyncHttpResponseHandler responseHandler, final ApiClient client) {

        Timber.d("API Request: %s", req);


        if (responseHandler != null) {
            final OnCompleteListener innerListener = responseHandler.getOnCompleteListener();
            // Connectivity is told first, then the original listener, for all three outcomes.
            responseHandler.setOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onSuccess() {
                    Connectivity.connectivityListener.onSuccess();
                    innerListener.onSuccess();
                }

                @Override
                public void onFailure(int statusCode) {
                    Connectivity.connectivityListener.onFailure(statusCode);
                    innerListener.onFailure(statusCode);
                }

                @Override
                public void onError(Throwable e) {
                    Connectivity.connectivityListener.onError(e);
                    innerListener.onError(e);
                }
            });
        }

        // The offline check comes after wrapping, so the request is never given to the client, and
        // the handler receives a bare Throwable.
        if (!Connectivity.isConnected()) {
            if(responseHandler != null) {
                responseHandler.onError(new Throwable());
                Connectivity.setMaintenance(false);
            }
            notifyConnectionFailure(Application.getContext().getString(R.string.error_connection_unavailable));
            return;
        }

        client.run(req, responseHandler);
    }

    /**
     * The handler is attached first because makeRequest rejects requests without one; onPreExecute
     * fires even for LOW requests that are only queued.
     */
    public static void run(APIRequest req, TypedAsyncHttpResponseHandler responseHandler) {
        req.setHttpResponseHandler(responseHandler);
        responseHandler.onPreExecute();
        makeRequest(req);
    }

    public static void makeRequest(APIRequest request) {
        if (request != null) {
            if (request.getHttpResponseHandler() == null) {
                throw new IllegalArgumentException("Must specify response handler");
            }
            // For example, LOW A and LOW B are queued; HIGH C then sends A, B and C together in
            // one batch.
            switch (request.getRequestMode()) {
                case ALONE:
                    run(request, request.getHttpResponseHandler(), HTTP_CLIENT);
                    break;
                case LOW:
                    queuedRequests.add(request);
                    break;
                case HIGH:
                    queuedRequests.add(request);
                    performRequests();
                    break;
            }
        }
    }

    private static void performRequests() {
        if (!queuedRequests.isEmpty()) {
            if (queuedRequests.size() == 1) {
                APIRequest request = queuedRequests.poll();
                // Another thread may have drained the queue between the size check and the poll.
                if (request != null) {
                    run(request, request.getHttpResponseHandler(), HTTP_CLIENT);
                } else {
                    Timber.w("No queued requests. My request must have been picked off by another in-flight request");
                }
            } else {
                BatchedRequestDto requestDto = new BatchedRequestDto();

                APIRequest dequeuedRequest = queuedRequests.poll();
                // Polls until null rather than counting, since other threads may change the queue
                // meanwhile.
                while (dequeuedRequest != null) {
                    requestDto.addRequest(dequeuedRequest);
                    dequeuedRequest = queuedRequests.poll();
                }

                if (!requestDto.getRequests().isEmpty()) {
                    HTTP_CLIENT.enqueue(new BatchedRequest(requestDto));
                }
            }
        }
    }

    public static void notifyConnectionFailure(String message) {
        // With a 5000 ms window, a failure 3000 ms after the last toast is silent, and one 5000 ms
        // or more later shows.
        if ((new Date().getTime() - lastFailureNotification >= 5000)) {
            lastFailureNotification = new Date().getTime();
            SafeToast.show(message, Toast.LENGTH_SHORT);
        }
    }
}
