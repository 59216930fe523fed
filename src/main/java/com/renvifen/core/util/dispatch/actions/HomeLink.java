/*
 * Fallback action for several branches; Linkable finds its public Map constructor by reflection to
 * create it.
 */
package com.renvifen.core.util.dispatch.actions;

import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class HomeLink extends LinkAction {
    public HomeLink(Map<String, String> params) {
        super(params);
    }
}
