/*
 * Logs each Tapjoy view lifecycle callback with a readable view name. When the offer wall view
 * closes, it sends the Tapjoy shutdown event and fetches the inbox so that rewards earned on the
 * wall are picked up.
 */
package com.renvifen.core.ads.offerwall;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyViewNotifier;
import com.renvifen.jarcore.GameContext;

public class ViewNotifier implements TapjoyViewNotifier {

    private static final String TAG = ViewNotifier.class.getCanonicalName();

    @Override
    public void viewWillOpen(int viewType) {
        GameContext.getInstance().log().d(TAG, "viewWillOpen: " + getViewName(viewType));
    }

    @Override
    public void viewWillClose(int viewType) {
        GameContext.getInstance().log().d(TAG, "viewWillClose: " + getViewName(viewType));
    }

    @Override
    public void viewDidOpen(int viewType) {
        GameContext.getInstance().log().d(TAG, "viewDidOpen: " + getViewName(viewType));
    }

    @Override
    public void viewDidClose(int viewType) {
        GameContext.getInstance().log().d(TAG, "viewDidClose: " + getViewName(viewType));
        // Only type 0, the offer wall, triggers the inbox fetch; closing a fullscreen, daily
        // reward or video ad only logs.
        if(viewType == 0) {
            TapjoyConnect.getTapjoyConnectInstance().sendShutDownEvent();
            OfferWallManager.fetchInbox();
        }
    }

    /**
     * Maps the view type codes 0 to 3 to names; any other value, e.g. 7, yields "undefined type:
     * 7".
     */
    public String getViewName(int viewType) {
        String s;
        switch(viewType) {
            case 0: s = "offer wall ad"; break;
            case 1: s = "fullscreen ad"; break;
            case 2: s = "daily reward ad"; break;
            case 3: s = "video ad"; break;
            default: s = "undefined type: " + viewType;
        }
        return s;
    }
}
