/*
 * Launch activity that shows nothing itself: on creation it starts the splash action and copies
 * any launch URI, as a string, into the KEY_DEEP_LINK extra that AbstractHomeActivity reads to run
 * deep links.
 */
package com.renvifen.core.home;

import android.net.Uri;
import android.os.Bundle;

import com.renvifen.core.Intents;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;

public class EntryActivity extends BaseActivity {
    public static final String KEY_DEEP_LINK = EntryActivity.class.getCanonicalName() + ".key.deep_link";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSplash();
    }

    private void showSplash() {
        Intents.Builder builder = new Intents.Builder("splash.VIEW");
        Uri deepLink = getIntent().getData();
        if (deepLink != null) {
            builder.add(KEY_DEEP_LINK, deepLink.toString());
        }
        startActivity(builder.toIntent());
    }

    @Override
    protected void initialSetup() {
    }

    /**
     * The blank layout, the null fragment and the empty initialSetup together leave this activity
     * with no UI of its own; it only forwards.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Intentionally Blank
    }

    @Override
    protected BaseFragment createFragment() {
        // Intentionally Blank
        return null;
    }
}
