// Stand-in for the Facebook Android SDK (not served here): only the members this app calls.
// There is no Graph server: a request is answered from the local account. "me" (or the local
// id) gives the account's id; its edges (albums, photos, friends...) are empty lists; any other
// path gives an error response.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public void executeAsync() {
        FacebookSdk.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                deliver(executeLocally());
            }
        });
    }

    Callback getCallback() {
        return callback;
    }

    void deliver(GraphResponse response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    GraphResponse executeLocally() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(this, null, new FacebookRequestError("An active access token must be used to query information about the current user."));
        }
        if (httpMethod != HttpMethod.GET) {
            return new GraphResponse(this, null, new FacebookRequestError("Only reads are answered locally."));
        }
        String path = graphPath == null ? "" : graphPath;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        String[] parts = path.split("/");
        boolean ownNode = parts[0].equals("me") || parts[0].equals(accessToken.getUserId());
        try {
            if (ownNode && parts.length == 1) {
                return new GraphResponse(this, new JSONObject().put("id", accessToken.getUserId()), null);
            }
            if (parts.length == 2) {
                // Edges of the local account, or of an album or photo: there is nothing to list.
                return new GraphResponse(this, new JSONObject().put("data", new JSONArray()), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(this, null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(this, null, new FacebookRequestError("Unsupported get request: " + graphPath));
    }
}
