/*
 * Link action that, when executed, builds the default login flow for the activity and force-starts
 * it. prefersRedirect returns false for this action.
 */
package com.renvifen.core.login;

import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class LoginLink extends LinkAction {
    public LoginLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public void execute(BaseActivity activity) {
        LoginFlow.constructDefaultLoginFlow(activity, false, null).forceStart();
    }

    @Override
    public boolean prefersRedirect() {
        return false;
    }
}
