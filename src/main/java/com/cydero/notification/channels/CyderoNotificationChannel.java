package com.cydero.notification.channels;

import android.app.NotificationManager;

/**
 * Description of one notification channel, built in code or read with Gson (by field name) from
 * the raw resource notification_channels. Fields a description leaves out keep the platform's
 * defaults: default importance, no lights or vibration, badge shown, no lock-screen override.
 */
public class CyderoNotificationChannel {
    private String id;
    private String name;
    private String description;
    private String groupId;
    private int importance = NotificationManager.IMPORTANCE_DEFAULT;
    private boolean enableLights;
    private int lightColor;
    private boolean enableVibration;
    private long[] vibrationPattern;
    private int lockscreenVisibility = NotificationManager.VISIBILITY_NO_OVERRIDE;
    private boolean bypassDnd;
    private boolean showBadge = true;

    /**
     * For Gson, so that absent fields keep the defaults above.
     */
    private CyderoNotificationChannel() {
    }

    public CyderoNotificationChannel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getImportance() {
        return importance;
    }

    public boolean isEnableLights() {
        return enableLights;
    }

    public int getLightColor() {
        return lightColor;
    }

    public boolean isEnableVibration() {
        return enableVibration;
    }

    public long[] getVibrationPattern() {
        return vibrationPattern;
    }

    public int getLockscreenVisibility() {
        return lockscreenVisibility;
    }

    public boolean isBypassDnd() {
        return bypassDnd;
    }

    public boolean isShowBadge() {
        return showBadge;
    }
}
