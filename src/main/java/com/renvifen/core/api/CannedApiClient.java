/*
 * Test transport that answers requests from registered canned responses with no network access.
 * registerCannedResponse stores a request pattern with its reply, and run finds a matching pattern
 * and calls the handler synchronously on the caller's thread.
 */
package com.renvifen.core.api;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.concurrent.ConcurrentHashMap;

public class CannedApiClient implements ApiClient {
    private static final String TAG = CannedApiClient.class.getCanonicalName();

    private ConcurrentHashMap<APIRequest, CannedResponse> responses = new ConcurrentHashMap<APIRequest, CannedResponse>();

    @Override
    public void run(APIRequest request, AsyncHttpResponseHandler responseHandler) {

        CannedResponse response = null;

        // The iteration order of a ConcurrentHashMap key set is unspecified, so when several
        // patterns match, which one answers is not fixed.
        for(APIRequest candidate : responses.keySet()) {
            boolean matched = true;

            if(!candidate.getVerb().equals(request.getVerb())) {
                matched = false;
            }

            // Matches when the registered endpoint starts with the requested one, e.g. a
            // registered "/games/12" answers a request for "/games".
            if(!candidate.getEndpoint().startsWith(request.getEndpoint())) {
                matched = false;
            }


            if(matched){
                response = responses.get(candidate);
                break;
            }
        }

        if(null != response){
            if(response.statusCode < 400){
                responseHandler.onSuccess(response.statusCode, response.response);
            } else {
                // A status of 400 or more fails with a fresh Exception and the canned body as
                // content; onStart and onFinish are never called.
                responseHandler.onFailure(new Exception(), response.response);
            }
        } else {
            // An unmatched request throws to the caller instead of reaching the handler.
            throw new IllegalArgumentException("No canned response for request: " + request.toString());
        }
    }

    public void registerCannedResponse(APIRequest request, CannedResponse response) {
        responses.put(request, response);
    }

    public static class CannedResponse {
        private int statusCode;
        private String response;

        public CannedResponse(int statusCode, String response) {
            this.statusCode = statusCode;
            this.response = response;
        }
    }

}
