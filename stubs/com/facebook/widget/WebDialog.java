// Stand-in for the Facebook Android SDK 3.x (not served here): only the members this app calls.
// There is no Facebook to show a web dialog for: show() completes at once on the main thread. A
// requests dialog with recipients completes with a new request id and the recipients; one
// without recipients is cancelled; any other dialog (e.g. "feed") completes with a new post id.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, com.facebook.FacebookException error);
    }

    private static final String APP_REQUESTS = "apprequests";

    private final String action;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    WebDialog(String action, Bundle parameters, OnCompleteListener listener) {
        this.action = action;
        this.parameters = parameters;
        this.listener = listener;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                Bundle values = new Bundle();
                String id = UUID.randomUUID().toString().replace("-", "");
                if (APP_REQUESTS.equals(action)) {
                    String to = parameters.getString("to");
                    if (TextUtils.isEmpty(to)) {
                        listener.onComplete(null, new FacebookOperationCanceledException("No recipients were chosen."));
                        return;
                    }
                    values.putString("request", id);
                    String[] recipients = to.split(",");
                    for (int i = 0; i < recipients.length; i++) {
                        values.putString("to[" + i + "]", recipients[i].trim());
                    }
                } else {
                    values.putString("post_id", id);
                }
                listener.onComplete(values, null);
            }
        });
    }

    public static class Builder {
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public Builder(Context context, Session session, String action, Bundle parameters) {
            this.action = action;
            this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        Bundle getParameters() {
            return parameters;
        }

        public WebDialog build() {
            return new WebDialog(action, new Bundle(parameters), listener);
        }
    }

    public static class RequestsDialogBuilder extends Builder {
        public RequestsDialogBuilder(Context context, Session session) {
            super(context, session, APP_REQUESTS, null);
        }

        public RequestsDialogBuilder setMessage(String message) {
            getParameters().putString("message", message);
            return this;
        }

        public RequestsDialogBuilder setTo(String to) {
            getParameters().putString("to", to);
            return this;
        }
    }
}
