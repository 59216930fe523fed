/*
 * Link action that opens the scratcher dialog through Scratchers.getAndShow, tagged with the
 * "DeepLink" context.
 */
package com.renvifen.core.scratchers.link;

import com.renvifen.core.scratchers.Scratchers;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class ScratchersLink extends LinkAction {

    public ScratchersLink(Map<String, String> link) {
        super(link);
    }

    @Override
    public boolean prefersRedirect() {
        return false;
    }

    @Override
    public void execute(BaseActivity activity) {
        // forceDisplay is false, so nothing opens when the user has zero scratchers. No listener
        // is passed.
        Scratchers.getAndShow(activity, activity.getPurchasingManager(), "DeepLink", false, null);
    }

}
