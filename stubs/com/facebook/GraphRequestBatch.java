// Stand-in for the Facebook Android SDK (not served here): only the members this app calls.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK sends a batch in one HTTP call and returns a GraphRequestAsyncTask; here each request
 * runs locally on the main thread.
 */
public class GraphRequestBatch {
    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    private final List<GraphRequest> requests = new ArrayList<GraphRequest>();
    private final List<Callback> callbacks = new ArrayList<Callback>();

    public GraphRequestBatch() {
    }

    public boolean add(GraphRequest request) {
        return requests.add(request);
    }

    public void addCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public boolean isEmpty() {
        return requests.isEmpty();
    }

    public int size() {
        return requests.size();
    }

    public void executeAsync() {
        final List<GraphRequest> toRun = new ArrayList<GraphRequest>(requests);
        final List<Callback> toCall = new ArrayList<Callback>(callbacks);
        FacebookSdk.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (GraphRequest request : toRun) {
                    request.deliver(request.executeLocally());
                }
                for (Callback callback : toCall) {
                    callback.onBatchCompleted(GraphRequestBatch.this);
                }
            }
        });
    }
}
