/*
 * Builds the app branch of the link tree, mapping path segments to the LinkAction class that
 * Linkable.getLinkAction creates with the URI's query parameters. The sub-maps are shared static
 * objects filled in the static block and then hung under ACTION_MAP, which BasicActions reaches
 * through the app key.
 */
package com.renvifen.core.util.dispatch.actions;

import com.renvifen.core.ads.OfferwallLink;
import com.renvifen.core.login.LoginLink;
import com.renvifen.core.settings.ConnectGuestLink;
import com.renvifen.core.settings.FacebookConnectLink;
import com.renvifen.core.settings.SettingsLink;
import com.renvifen.core.util.dispatch.RedirectLink;

public class AppActions {
    public static final Linkable LAUNCH_ACTION_MAP = new Linkable(RedirectLink.class);
    /**
     * A null class gives no action at every depth here: app/calendar stops on this node with
     * nothing, and app/calendar/schedule reaches a childless leaf that is also null.
     */
    public static final Linkable CALENDAR_ACTION_MAP = new Linkable(null);
    public static final Linkable OFFERWALL_ACTION_MAP = new Linkable(OfferwallLink.class);
    public static final Linkable SETTINGS_ACTION_MAP = new Linkable(SettingsLink.class);
    public static final Linkable LOGIN_ACTION_MAP = new Linkable(LoginLink.class);
    public static final Linkable ACTION_MAP = new Linkable(HomeLink.class);

    static {
        LAUNCH_ACTION_MAP.with("url", new Linkable(RedirectLink.class));
        CALENDAR_ACTION_MAP.with("schedule", new Linkable(null));
        OFFERWALL_ACTION_MAP.with("open", new Linkable(OfferwallLink.class));
        // These children have no entries of their own, so they are leaves:
        // app/settings/facebookconnect builds FacebookConnectLink, while app/settings alone or
        // with an unknown next segment falls back to SettingsLink.
        SETTINGS_ACTION_MAP.with("open", new Linkable(SettingsLink.class))
                .with("facebookconnect", new Linkable(FacebookConnectLink.class))
                .with("changeusername", new Linkable(SettingsLink.class)) // same target as open
                .with("connectguest", new Linkable(ConnectGuestLink.class));
        LOGIN_ACTION_MAP.with("open", new Linkable(LoginLink.class));
        ACTION_MAP.with("settings", SETTINGS_ACTION_MAP)
                .with("launch", LAUNCH_ACTION_MAP)
                .with("calendar", CALENDAR_ACTION_MAP)
                .with("offerwall", OFFERWALL_ACTION_MAP)
                .with("login", LOGIN_ACTION_MAP)
                .with("review", new Linkable(null)); // resolves to no action
    }
}
