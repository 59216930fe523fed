// Stand-in for the Vungle SDK (the real SDK is not available): only the members this program uses.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK entry point (one per process). The stand-in has no ad server: no ad is ever playable,
 * and playAd tells the event listeners, on the main thread, that no ad is available.
 */
public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> eventListeners = new ArrayList<EventListener>();
    private Context context;
    private String appId;

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void setEventListeners(EventListener... listeners) {
        eventListeners.clear();
        if (listeners != null) {
            eventListeners.addAll(Arrays.asList(listeners));
        }
    }

    public void clearEventListeners() {
        eventListeners.clear();
    }

    public boolean isAdPlayable() {
        return false;
    }

    public void playAd(AdConfig config) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<EventListener>(eventListeners)) {
                    listener.onAdUnavailable("No ad available");
                }
            }
        });
    }
}
