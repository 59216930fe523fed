/*
 * Link action for the offer wall. As an intent it opens the tabbed store on its first page, while
 * executing it shows the offer wall through AdManager without any completion listener.
 */
package com.renvifen.core.ads;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class OfferwallLink extends LinkAction {
    public OfferwallLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public Intent toIntent() {
        return new Intents.Builder("store.tabbed.VIEW")
                .toIntent()
                .putExtra("pageIndex", 0);
    }

    @Override
    public void execute(BaseActivity activity) {
        AdManager.showOfferWall();
    }
}
