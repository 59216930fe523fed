package com.renvifen.core.login;

import java.util.Locale;

/**
 * Contextual enum used to describe the state of the app when a login occurs.
 */
public enum ConnectContext {
    UNKNOWN, INITIAL, NUX, ACCOUNT_SETTINGS, INVITE_FRIENDS, NEW_GAME_NAG, DEEP_LINK, SINGLE_PLAYER_BRAG, ACHIEVEMENT, GENERAL_SHARE;

    @Override
    public String toString() {
        return name().replace("_", " ").toLowerCase(Locale.ENGLISH);
    }
}
