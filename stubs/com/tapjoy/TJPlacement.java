// Stand-in for the Tapjoy SDK (the real SDK is not available): only the members this program uses.
package com.tapjoy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * A named placement. The stand-in has no content server: a request succeeds with no content
 * available (no fill), so content is never ready and showContent shows nothing. With the start
 * option {@code -Dads.fill=true} every request is filled with a plain placeholder ad instead: the
 * request succeeds with content available and content is ready; showContent opens
 * {@link TJAdUnitActivity} (one colour, the placement's name, a Close button), which reports
 * onContentShow when it shows and onContentDismiss when it is closed.
 */
public class TJPlacement {
    /** The start option that turns the placeholder fill on (off by default). */
    public static final String FILL_OPTION = "ads.fill";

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
        final boolean fill = Boolean.getBoolean(FILL_OPTION);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                contentAvailable = fill;
                if (listener != null) {
                    listener.onRequestSuccess(TJPlacement.this);
                    if (fill) {
                        listener.onContentReady(TJPlacement.this);
                    }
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
        TJAdUnitActivity.placement = this;
        Context app = context.getApplicationContext();
        app.startActivity(new Intent(app, TJAdUnitActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
