// Stand-in for the Facebook Android SDK (not served here): only the members this app calls.
// There is no Facebook to show the request dialog: show() answers on the main thread. Without a
// signed-in local account it reports an error; with no recipients it is cancelled; otherwise the
// request gets a new id and is reported sent to the recipients named in the content.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(final GameRequestContent content) {
        final FacebookCallback<Result> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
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
                        if (!recipient.trim().isEmpty()) {
                            recipients.add(recipient.trim());
                        }
                    }
                }
                if (recipients.isEmpty()) {
                    target.onCancel();
                    return;
                }
                String requestId = Long.toString((RANDOM.nextLong() & Long.MAX_VALUE) % 9000000000000000L + 1000000000000000L);
                target.onSuccess(new Result(requestId, recipients));
            }
        });
    }
}
