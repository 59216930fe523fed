// Stand-in for the Facebook Android SDK (not served here): only the members this app calls.
// There is no Graph server: a request is answered from the local account. "me" (or the local
// id) gives the account's id; its albums are one, its profile pictures, holding its profile
// picture (made and served by the game server stand-in, see FacebookSdk.graphUrl); its other
// edges are empty lists; any other path gives an error response.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Unlike the SDK's GraphRequest, which sends its request to the Graph API over HTTP, nothing here
 * leaves the device: executeAsync and GraphRequestBatch both run executeLocally and hand its
 * response to deliver.
 */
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

    /**
     * The SDK runs the request on a background thread and returns a GraphRequestAsyncTask; here
     * the lookup itself runs on the main thread and nothing is returned.
     */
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
        // The SDK sends POST requests too; here they get an error response.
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
            String album = accessToken.getUserId() + "_profile";
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            time.setTimeZone(TimeZone.getTimeZone("UTC"));
            JSONArray data = new JSONArray();
            if (ownNode && path.equals(parts[0] + "/albums")) {
                data.put(new JSONObject().put("id", album).put("name", "Profile Pictures").put("count", 1)
                        .put("updated_time", time.format(new Date())));
            } else if (path.equals(album + "/photos")) {
                String picture = FacebookSdk.graphUrl(accessToken.getUserId() + "/picture?width=");
                data.put(new JSONObject().put("picture", picture + 100).put("updated_time", time.format(new Date()))
                        .put("images", new JSONArray().put(new JSONObject().put("source", picture + 512).put("width", 512))
                                .put(new JSONObject().put("source", picture + 100).put("width", 100))));
            }
            if (parts.length == 2) {
                // Edges of the local account, or of an album or photo: nothing else to list.
                return new GraphResponse(this, new JSONObject().put("data", data), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(this, null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(this, null, new FacebookRequestError("Unsupported get request: " + graphPath));
    }
}
