// Stand-in for the Tapjoy SDK (the real SDK is not available): only the members this program uses.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

/**
 * The older connect API with the offer wall. The connect completes at once with connectSuccess.
 * The offer wall has no offers here: showOffers opens the empty wall and closes it again, telling
 * the view notifier each step (view type 0 is the offer wall), and no points are ever earned.
 */
public class TapjoyConnect {
    public static final int VIEW_TYPE_OFFER_WALL = 0;

    private static TapjoyConnect instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TapjoyEarnedPointsNotifier earnedPointsNotifier;
    private TapjoyViewNotifier viewNotifier;
    private boolean shutDown;

    private TapjoyConnect() {
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
                                            Hashtable<String, String> flags, final TapjoyConnectNotifier notifier) {
        final TapjoyConnect connect = getTapjoyConnectInstance();
        connect.shutDown = false;
        connect.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (notifier != null) {
                    notifier.connectSuccess();
                }
            }
        });
    }

    public static synchronized TapjoyConnect getTapjoyConnectInstance() {
        if (instance == null) {
            instance = new TapjoyConnect();
        }
        return instance;
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
        this.earnedPointsNotifier = notifier;
    }

    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
        this.viewNotifier = notifier;
    }

    public void showOffers() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TapjoyViewNotifier notifier = viewNotifier;
                if (notifier == null) {
                    return;
                }
                notifier.viewWillOpen(VIEW_TYPE_OFFER_WALL);
                notifier.viewDidOpen(VIEW_TYPE_OFFER_WALL);
                notifier.viewWillClose(VIEW_TYPE_OFFER_WALL);
                notifier.viewDidClose(VIEW_TYPE_OFFER_WALL);
            }
        });
    }

    public void sendShutDownEvent() {
        shutDown = true;
    }
}
