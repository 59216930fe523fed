/*
 * A settings link that, when executed, passes the activity to the inherited facebookConnect
 * method; the constructor just forwards the map.
 */
package com.renvifen.core.settings;

import com.renvifen.core.shared.BaseActivity;

import java.util.Map;

public class FacebookConnectLink extends SettingsLink {

    public FacebookConnectLink(Map<String, String> map) {
        super(map);
    }

    @Override
    public void execute(BaseActivity baseActivity) {
        facebookConnect(baseActivity);
    }

}
