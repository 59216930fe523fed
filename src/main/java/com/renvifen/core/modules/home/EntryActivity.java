/*
 * Launch entry point. It stores a supported deep link from the launch URI in Application, clears
 * the kill flags of the home, splash and game activities, starts the splash screen and finishes
 * itself so it does not stay in the back stack.
 */
package com.renvifen.core.modules.home;

import android.net.Uri;
import android.os.Bundle;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.util.dispatch.DeepLink;

public class EntryActivity extends BaseActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();
        if (data != null) {
            DeepLink link = new DeepLink(data);
            if (link.isSupported()) { Application.setDeepLink(link); }
        }

        // The flags are cleared before the splash starts; a HomeActivity still flagged from an
        // earlier back press would otherwise finish itself as soon as it is created.
        HomeActivity.revive();
        SplashActivity.revive();
        GameActivity.revive();
        Intents.Builder builder = new Intents.Builder("splash.VIEW");
        startActivity(builder.toIntent());
        finish();
    }
}
