/*
 * Link action that opens the FAQ screen in the current activity without a redirect, passing the
 * configuration HShift builds at that moment.
 */
package com.renvifen.core.help;

import com.helpshift.Helpshift;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class HelpLink extends LinkAction {
    public HelpLink(Map<String, String> parms){
        super(parms);
    }

    @Override
    public boolean prefersRedirect(){
        return false;
    }

    @Override
    public void execute(BaseActivity activity) {
        Helpshift.showFAQs(activity, HShift.getConfig());
    }
}
