package com.renvifen.core.modules.promo;

/**
 * Takes no action parameters, so init reads nothing from the response and only what
 * PromoResponseAction provides applies.
 */
public class PromoResponseActionNewsBanner extends PromoResponseAction {
    @Override
    protected void init(PromoMessage pm, V3PromoResponseDto response) {
    }
}
