// Stand-in for the Tapjoy SDK (the real SDK is not available): only the members this program uses.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A named placement. The stand-in has no content server: a request succeeds with no content
 * available (no fill), so content is never ready and showContent shows nothing.
 */
public class TJPlacement {
    private final Context context;
    private final String name;
    private final TJPlacementListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean contentAvailable;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.context = context;
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public TJPlacementListener getListener() {
        return listener;
    }

    public void requestContent() {
        contentAvailable = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRequestSuccess(TJPlacement.this);
                }
            }
        });
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentAvailable;
    }

    public void showContent() {
        if (!contentAvailable || listener == null) {
            return;
        }
        contentAvailable = false;
        listener.onContentShow(this);
        listener.onContentDismiss(this);
    }
}
