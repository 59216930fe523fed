/*
 * Implements the API client on a Volley request queue that never caches and runs ten network
 * threads. The constructor chooses where responses are delivered: on the main looper or on one
 * background thread. An APIRequest is prepared, turned into a Volley request by the factory using
 * the shared Gson deserializer, and added to the queue. Prebuilt requests go straight to the
 * queue; batched ones run their pre-execute hook first.
 */
package com.renvifen.core.api.volley;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.batching.BatchedRequest;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.interfaces.ApiClient;

import java.util.concurrent.Executors;

/**
 * {@link ApiClient} implementation that leverages Android Volley to make and perform network tasks/calls
 */
public class VolleyClient implements ApiClient {

    @SuppressWarnings("unused")
    private static final String TAG = VolleyClient.class.getCanonicalName();

    private RequestQueue queue;

    private Gson deserializer;
    {
        // The instance initializer runs before either constructor body, so the deserializer is set
        // for every request built later.
        deserializer = JsonParser.getDeserializingInstance();
    }

    /**
     * Delivers responses on the main looper by default
     */
    public VolleyClient() {
        this(true);
    }

    /**
     * @param useMainLooperForResponseDelivery - true delivers responses on the main looper,
     *                                         false delivers them on a single background thread
     */
    public VolleyClient(boolean useMainLooperForResponseDelivery) {

        if (useMainLooperForResponseDelivery) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 10);
        } else {
            // A single-thread executor delivers responses one at a time, in order, off the main
            // thread.
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 10, new ExecutorDelivery(Executors.newSingleThreadExecutor()));
        }

        // Without start the queue's dispatchers never run, and added requests are never sent.
        queue.start();
    }

    @Override
    public void run(APIRequest request, TypedAsyncHttpResponseHandler responseHandler) {
        queue.add(convertRequest(request, responseHandler));
    }

    @Override
    public void enqueue(Request request) {
        if (request instanceof BatchedRequest) {
            ((BatchedRequest) request).onPreExecute();
        }

        queue.add(request);
    }

    private Request convertRequest(APIRequest request, TypedAsyncHttpResponseHandler responseHandler) {

        // prepare must run before building, because the Volley request reads the prepared URL and
        // body.
        request.prepare();

        Request volleyRequest = new VolleyRequestFactory(deserializer).build(request, responseHandler);

        volleyRequest.setShouldCache(false);

        return volleyRequest;
    }
}
