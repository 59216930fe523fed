/*
 * Tells a listener when Urban Airship cannot be used, either because its UAirship class is not on
 * the class path or because the UAirship.shared call throws. The shared default listener has an
 * empty failure callback, so registering it only causes logging.
 */
package com.cydero.analytics;

import com.cydero.analytics.util.LogUtils;
import com.urbanairship.UAirship;

public class Airship {

    public static final OnChannelReceived EVENT_RECORDING_LISTENER = new OnChannelReceived() {
        @Override
        public void onAirshipFailure() {
        }
    };

    public static void registerListener(final OnChannelReceived listener) {
        //check if they use Urban Airship
        try {
            // Passing false loads the class without running its static initializer, so the check
            // has no side effects when the library is present.
            Class.forName("com.urbanairship.UAirship", false, Airship.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            LogUtils.log("Urban Airship not available");
            listener.onAirshipFailure();
            return;
        }
        try {
            UAirship.shared(new UAirship.OnReadyCallback() {

            });
        } catch (Throwable throwable) {
            LogUtils.logException(throwable);
            listener.onAirshipFailure();
        }
    }

    public interface OnChannelReceived {
        void onAirshipFailure();
    }

}
