// Stand-in for the Leanplum SDK's LeanplumPushService: no Leanplum push can arrive here, so the
// settings are accepted and dropped.
package com.leanplum;

public class LeanplumPushService {
    public static void setCustomizer(LeanplumPushNotificationCustomizer customizer) {
    }

    public static void setGcmSenderId(String senderId) {
    }
}
