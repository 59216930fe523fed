/*
 * Starts push by making sure a GCM registration exists.
 */
package com.renvifen.core.push;

public class PushProvider {

    public static void start() {
        GcmUtils.ensureRegistration();
    }
}
