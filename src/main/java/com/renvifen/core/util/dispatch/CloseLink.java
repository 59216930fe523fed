/*
 * Link action that keeps all of LinkAction's defaults: no-op execute, home intent and redirect
 * preference.
 */
package com.renvifen.core.util.dispatch;

import java.util.Map;

public class CloseLink extends LinkAction {

    public CloseLink(Map<String, String> params) {
        super(params);
    }

}
