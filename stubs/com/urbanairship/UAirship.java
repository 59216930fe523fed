// Stand-in for the Urban Airship SDK: there is no Airship service here, so the request is
// accepted and dropped.
package com.urbanairship;

public class UAirship {
    public static void shared(OnReadyCallback callback) {
    }

    public interface OnReadyCallback {
    }
}
