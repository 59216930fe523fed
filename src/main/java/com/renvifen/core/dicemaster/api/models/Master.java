/*
 * Serializable master profile: an id, normal and locked names, avatar image paths in normal and
 * locked forms at regular and large sizes, and optional theme colors.
 */
package com.renvifen.core.dicemaster.api.models;

import com.renvifen.core.Res;
import com.renvifen.dice.free.R;

import java.io.Serializable;

public class Master implements Serializable {
    private String id;
    private String name;
    private String lockedName;
    private String avatarPath, lockedAvatarPath, avatarPathLarge, lockedAvatarPathLarge;
    /**
     * Optional; when it is null, getBackgroundGradientColors falls back to fixed resource colors.
     */
    private MasterThemeSettings themeSettings;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatarPath() {
        return avatarPath;
    }


    /**
     * Returns three colors in the order top, bottom, stroke. Without theme settings it uses
     * resource colors, and the orange end color fills both the bottom and stroke slots.
     */
    public int[] getBackgroundGradientColors() {
        return themeSettings != null
                ? new int[]{themeSettings.getBackgroundTopColor(), themeSettings.getBackgroundBottomColor(),themeSettings.getBackgroundStrokeColor()}
                : new int[]{
                        Res.getColor(R.color.widget_avatar_background_dms_orange_start),
                        Res.getColor(R.color.widget_avatar_background_dms_orange_end),
                        Res.getColor(R.color.widget_avatar_background_dms_orange_end)
                };
    }

    public String getLockedName() {
        return lockedName;
    }

    public String getLockedAvatarPath() {
        return lockedAvatarPath;
    }

    public String getAvatarPathLarge() {
        return avatarPathLarge;
    }

    public String getLockedAvatarPathLarge() {
        return lockedAvatarPathLarge;
    }
}
