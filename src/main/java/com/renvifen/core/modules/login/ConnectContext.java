/*
 * Names the place from which a connect prompt was opened; its lowercase form is used as analytics
 * text.
 */
package com.renvifen.core.modules.login;

import java.util.Locale;

public enum ConnectContext {
    UNKNOWN, INITIAL, NUX, ACCOUNT_SETTINGS, INVITE_FRIENDS, NEW_GAME_NAG;

    @Override
    public String toString() {
        // For example, ACCOUNT_SETTINGS gives account settings. The fixed English locale keeps the
        // lowercasing independent of the device locale.
        return name().replace("_"," ").toLowerCase(Locale.ENGLISH);
    }
}
