/*
 * Base for deep-link actions built from a parameter map. DeepLink.execute calls execute only when
 * prefersRedirect returns false; otherwise it starts the intent from toIntent, which defaults to
 * home.
 */
package com.renvifen.core.util.dispatch;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.shared.BaseActivity;

import java.util.Map;

public abstract class LinkAction {

    public static final String PAGE_INDEX = "pageIndex";

    protected final Map<String, String> params;

    public LinkAction(Map<String, String> params) {
        this.params = params;
    }

    public void execute(final BaseActivity activity) {
        //Noop
    }

    public Intent toIntent() {
        return new Intents.Builder("home.VIEW").toIntent();
    }

    public boolean prefersRedirect() {
        return true;
    }

}
