// Stand-in for the Facebook Android SDK 3.x (not served here): only the members this app calls.
// The me request is answered from the local account, like GraphRequest.
package com.facebook;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request() {
    }

    public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
        final GraphRequest request = new GraphRequest(session == null ? null : session.getTokenInfo(), "me", null, HttpMethod.GET, null);
        FacebookSdk.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GraphResponse graphResponse = request.executeLocally();
                final JSONObject json = graphResponse.getJSONObject();
                GraphUser user = null;
                if (json != null) {
                    user = new GraphUser() {
                        @Override
                        public String getId() {
                            return json.optString("id", null);
                        }
                    };
                }
                if (callback != null) {
                    callback.onCompleted(user, new Response(graphResponse));
                }
            }
        });
    }
}
