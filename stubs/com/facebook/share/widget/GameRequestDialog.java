// Stand-in for the Facebook Android SDK (not served here): only the members this app calls.
// There is no Facebook to show the request dialog: show() answers on the main thread. Without a
// signed-in local account it reports an error; with no recipients named in the content it shows a
// friend picker: the account's Facebook friends as the game server stand-in knows them (GET
// graph/me/friends), sent to those checked, cancelled when none is; otherwise the request gets a
// new id and is reported sent to the recipients named in the content.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.R;
import com.facebook.share.model.GameRequestContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for a dialog that in the SDK opens Facebook's own request screen; the callback is read
 * when show() is called, so registerCallback must come first.
 */
public class GameRequestDialog {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = Collections.unmodifiableList(recipients);
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    private final Activity activity;
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The callbackManager is ignored here, where the SDK routes the dialog's answer back through
     * it from the activity's onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(final GameRequestContent content) {
        final FacebookCallback<Result> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Where the SDK still opens the dialog with no callback registered, here nothing
                // at all happens.
                if (target == null) {
                    return;
                }
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token == null || token.isExpired()) {
                    target.onError(new FacebookException("Game requests need a logged-in user."));
                    return;
                }
                List<String> recipients = new ArrayList<String>();
                if (content != null && !TextUtils.isEmpty(content.getTo())) {
                    for (String recipient : content.getTo().split(",")) {
                        if (!recipient.trim().isEmpty() && !recipients.contains(recipient.trim())) {
                            recipients.add(recipient.trim());
                        }
                    }
                }
                if (recipients.isEmpty()) {
                    pickFriends(token, content, target);
                    return;
                }
                sent(recipients, target);
            }
        });
    }

    private static void sent(List<String> recipients, FacebookCallback<Result> target) {
        // The SDK reports the id Facebook gives the request; here it is a random 16-digit number:
        // the remainder lies in 0 to 8999999999999999, and adding 1000000000000000 gives
        // 1000000000000000 to 9999999999999999.
        String requestId = Long.toString((RANDOM.nextLong() & Long.MAX_VALUE) % 9000000000000000L + 1000000000000000L);
        target.onSuccess(new Result(requestId, recipients));
    }

    /** Fetches the friends off the main thread, then shows them to check on it. */
    private void pickFriends(final AccessToken token, final GameRequestContent content, final FacebookCallback<Result> target) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(FacebookSdk.graphUrl("me/friends?access_token=" + URLEncoder.encode(token.getToken(), "UTF-8")));
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (InputStream in = url.openStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                    }
                    final JSONArray friends = new JSONObject(bytes.toString("UTF-8")).getJSONObject("Data").getJSONArray("data");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            showPicker(friends, content, target);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            target.onError(new FacebookException("Friends could not be read: " + e));
                        }
                    });
                }
            }
        }).start();
    }

    private void showPicker(final JSONArray friends, GameRequestContent content, final FacebookCallback<Result> target) {
        String[] names = new String[friends.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = friends.optJSONObject(i).optString("name");
        }
        final AlertDialog picker = new AlertDialog.Builder(activity)
                .setTitle(content == null ? null : content.getMessage())
                .setMultiChoiceItems(names, null, null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        target.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        target.onCancel();
                    }
                })
                .create();
        picker.setButton(DialogInterface.BUTTON_POSITIVE, "Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<String> recipients = new ArrayList<String>();
                SparseBooleanArray checked = picker.getListView().getCheckedItemPositions();
                for (int i = 0; i < friends.length(); i++) {
                    if (checked.get(i)) {
                        recipients.add(friends.optJSONObject(i).optString("id"));
                    }
                }
                if (recipients.isEmpty()) {
                    target.onCancel();
                } else {
                    sent(recipients, target);
                }
            }
        });
        picker.show();
        // the friends' list, so that a script picks a friend as from any list (row id:list N)
        picker.getListView().setId(R.id.list);
    }
}
