package com.renvifen.core.settings;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class ConnectGuestLink extends LinkAction {

    public ConnectGuestLink(Map<String, String> map) {
        super(map);
    }

    @Override
    public Intent toIntent() {
        // As an intent this link opens settings. When executed, it starts the default login flow
        // instead, even though a guest already has credentials.
        return new Intents.Builder("settings.VIEW").toIntent();
    }

    @Override
    public boolean prefersRedirect() {
        // Runs execute directly instead of redirecting.
        return false;
    }

    @Override
    public void execute(BaseActivity baseActivity) {
        LoginFlow.constructDefaultLoginFlow(baseActivity, false, null).forceStart();
    }

}
