/*
 * Opens game request dialogs and turns Facebook user ids into display names. Names are cached in
 * app storage as a map keyed by uid. getFacebookName returns the cached name or null, and when a
 * token is current it queues the uid. Each queue call restarts a one-second timer. When it fires,
 * the main thread sends one Graph batch with a request per pending uid, stores each name or a
 * placeholder, and posts FacebookDataUpdatedEvent so callers read names again.
 */
package com.renvifen.core.social.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.dice.free.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FacebookRequestHelper {

    private FacebookRequestHelper() {
    }

    /**
     * Created lazily without locking. The instance has no state; the batching state is static.
     */
    private static FacebookRequestHelper sInstance;
    /**
     * Replaced on each flush call. Cancelling the previous timer drops its pending task, which is
     * what restarts the delay.
     */
    static Timer batchedRequestTimer;
    /**
     * Uids waiting for a name lookup; add and remove lock on the set itself. A uid stays here
     * until its batch completes, so if it is queued again before then, the next batch requests it
     * again.
     */
    private static final Set<String> batchedFacebookUids = new HashSet<String>();
    /**
     * One second, in milliseconds.
     */
    private static final long FLUSH_DELAY = TimeUnit.SECONDS.toMillis(1L);

    public static FacebookRequestHelper getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookRequestHelper();
        }
        return sInstance;
    }

    /**
     * Create a new facebook request for the user
     *
     * @param activity
     * @param to the recipient of the request
     */
    public void invite(final Activity activity, final String to, final String message, final GameRequestContent.ActionType actionType, final FacebookRequestListener listener) {
        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        // Cancel and error both end up in onRequestFailure, and a null listener is ignored. The
        // results come through FacebookHelper's shared callback manager.
        requestDialog.registerCallback(FacebookHelper.getInstance().getCallbackManager(), new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                if (listener != null)
                    listener.onRequestSuccess(result);
            }
            @Override
            public void onCancel() {
                if (listener != null)
                    listener.onRequestFailure();
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null)
                    listener.onRequestFailure();
            }
        });

        // The title comes from the app's name string, and the request goes to the single recipient
        // given. actionType may be null when the shorter overload is used.
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(Res.getString(R.string.GAME_NAME))
                .setMessage(message)
                .setActionType(actionType)
                .setTo(to)
                .build();

        requestDialog.show(content);

    }

    public void invite(final Activity activity, final String to, final String message, final FacebookRequestListener listener) {
        // Same as the full overload, with no action type.
        invite(activity, to, message, null, listener);
    }

    /**
     * Get the facebook profile picture url
     *
     * @param facebookUid The facebook uid
     * @return the url of the user's profile picture
     */
    public static String getPhotoUrl(String facebookUid) {
        // No token is added, so this is the public picture endpoint for the uid.
        return String.format("https://graph.facebook.com/%s/picture", facebookUid);
    }

    public static String getFacebookName(final String facebookUid) {
        String name;
        HashMap<String, String> fbidNamesMap = Application.getStorage().get("FBID_NAME_MAP", HashMap.class);
        if (fbidNamesMap != null) {
            name = fbidNamesMap.get(facebookUid);
        } else {
            name = null;
        }

        // unknown names are fetched in a batched request
        if (name == null && AccessToken.getCurrentAccessToken() != null)
            queueNameRequest(facebookUid);

        return name;
    }

    /**
     * Reads the whole map, creates it if absent, adds one entry and writes the whole map back.
     * Storing a null name makes getFacebookName treat the uid as unknown again.
     */
    public static void putFacebookName(final String facebookUid, final String name) {
        HashMap<String, String> fbidNamesMap = Application.getStorage().get("FBID_NAME_MAP", HashMap.class);

        if (fbidNamesMap == null) {
            fbidNamesMap = new HashMap<String, String>();
        }

        fbidNamesMap.put(facebookUid, name);
        Application.getStorage().put("FBID_NAME_MAP", fbidNamesMap);
    }

    /**
     * Since every call restarts the delay, uids queued less than a second apart go out together.
     * For example, calls at 0, 400 and 900 ms send one batch at about 1900 ms.
     */
    public static void queueNameRequest(final String facebookUid) {
        synchronized (batchedFacebookUids) {
            batchedFacebookUids.add(facebookUid);
        }
        flushNameRequests();
    }

    public static void flushNameRequests() {
        if (batchedRequestTimer != null) batchedRequestTimer.cancel();
        batchedRequestTimer = new Timer();
        // The Timer task runs on a background thread, so it posts to the main looper and the batch
        // is built on the main thread.
        batchedRequestTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        flushBatchedRequests();
                    }
                });
            }
        }, FLUSH_DELAY);
    }

    private static void flushBatchedRequests() {
        if (batchedFacebookUids != null && !batchedFacebookUids.isEmpty()) {
            GraphRequestBatch graphRequests = new GraphRequestBatch();
            // The copy lets each request, and the later removal, use one fixed set even if more
            // uids are queued while the batch runs.
            final Set<String> requestedUids = new HashSet<String>(batchedFacebookUids);
            for (final String facebookUid : requestedUids) {
                GraphRequest graphRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), facebookUid, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // A missing response, body or name stores the placeholder. A JSONException
                        // is only logged, which leaves the name uncached, so later lookups queue
                        // it again.
                        if (response == null || response.getJSONObject() == null || !response.getJSONObject().has("name")) {
                            putFacebookName(facebookUid, Res.getString(R.string.fragment_gamelist_phantom_placeholder));
                        } else {
                            try {
                                JSONObject jsonObject = response.getJSONObject();
                                String name = jsonObject.getString("name");
                                putFacebookName(facebookUid, name);
                            } catch (JSONException e) {
                                Timber.e(e, e.getMessage());
                            }
                        }
                    }
                });
                graphRequests.add(graphRequest);
            }
            graphRequests.addCallback(new GraphRequestBatch.Callback() {
                @Override
                public void onBatchCompleted(GraphRequestBatch batch) {
                    synchronized (batchedFacebookUids) {
                        // This batch's uids are removed only after the whole batch completes, and
                        // the event then prompts listeners to re-read names.
                        batchedFacebookUids.removeAll(requestedUids);
                    }
                    // Posted once the batch completes, whether or not each request found a name.
                    Application.getEventBus().post(new FacebookDataUpdatedEvent());
                }
            });
            if (!graphRequests.isEmpty()) {
                graphRequests.executeAsync();
            }
        }
    }

    public interface FacebookRequestListener {
        public void onRequestSuccess(GameRequestDialog.Result result);

        public void onRequestFailure();
    }

    /**
     * Carries no data; it only tells subscribers that cached names have changed.
     */
    public static class FacebookDataUpdatedEvent {
    }
}
