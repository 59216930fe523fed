// Stand-in for the WTAds SDK classes missing from the tree: only the members this program uses.
package com.oblario.wtads.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One ad request, started on construction. The stand-in has no ad server: the request answers on
 * the main thread with an empty response (no ad), unless it was cancelled before.
 */
public class AdRequest {

    public interface AdRequestCallback {
        void onSuccess(Object data);

        void onFailure(Throwable error, String content);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable answer;

    public AdRequest(Context context, String url, final AdRequestCallback callback, String responseType,
                     boolean useCache, boolean testMode) {
        answer = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess("");
                }
            }
        };
        mainHandler.post(answer);
    }

    public void cancel() {
        mainHandler.removeCallbacks(answer);
    }
}
