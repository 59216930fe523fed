package com.renvifen.core.modules.promo;

import com.renvifen.core.util.analytics.Params;

public class PromoResponseActionShareImage extends PromoResponseAction {

    private String shareImageUrl;
    private String shareSubject;
    private String shareText;
    private int shareType;

    @Override
    protected void init(PromoMessage pm, V3PromoResponseDto response) {

    }

    /**
     * Adds the share fields to the analytics parameters under Action_-prefixed keys, as the other
     * promo actions do.
     */
    @Override
    public void setAnalyticsParameters(Params parameters) {
        parameters.put("Action_ShareImageUrl", shareImageUrl);
        parameters.put("Action_ShareSubject",  shareSubject);
        parameters.put("Action_ShareText",     shareText);
        parameters.put("Action_ShareType",     shareType);
    }
}
