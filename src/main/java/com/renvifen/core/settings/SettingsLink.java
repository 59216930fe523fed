/*
 * Deep-link action for the settings screen. Depending on its "action" parameter, it opens
 * settings, starts the guest login flow or starts a Facebook connect.
 */
package com.renvifen.core.settings;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class SettingsLink extends LinkAction {

    public SettingsLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public Intent toIntent() {
        // The same intent name is used to restart settings from SettingsFragment after a login.
        return new Intents.Builder("settings.VIEW").toIntent();
    }

    @Override
    public boolean prefersRedirect() {
        return false;
    }

    @Override
    public void execute(BaseActivity context) {
        // A missing action or any action other than the two names below opens the settings screen.
        String action = params.get("action");
        if (action == null) {
            context.startActivity(toIntent());
        } else if (action.equals("guestconnect")) {
            // Starts the login flow with no completion listener, so nothing happens here after it
            // finishes.
            LoginFlow.constructDefaultLoginFlow(context, false, null).start();
        } else if (action.equals("facebookconnect")) {
            facebookConnect(context);
        } else {
            context.startActivity(toIntent());
        }
    }

    protected void facebookConnect(BaseActivity context) {
        // Only one specific value of the "context" parameter maps to
        // FB_INTERSTITIAL_PROMPT_CLICKED; any other or missing value passes a null context to the
        // helper.
        String connectContext = params.get("context");
        Enums.FbConnectContext fbContext = null;
        if (connectContext != null && connectContext.equals("leanplum")) {
            fbContext = Enums.FbConnectContext.FB_INTERSTITIAL_PROMPT_CLICKED;
        }
        // Both callbacks are empty, so this action takes no further step after a connect or a
        // cancel.
        FacebookConnectHelper.connect(context, new FacebookConnectHelper.OnConnectListener() {

            @Override
            public void onConnect() {
            }

            @Override
            public void onCancel() {
            }
        }, fbContext);
    }
}
