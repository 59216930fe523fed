package com.renvifen.core.modules.promo;

/**
 * One response a promo offers: the action type PromoResponseAction.build picks its class by, the
 * step to go to next, the key reported for it, and the action's parameters.
 */
public class V3PromoResponseDto {
	public int actionType;
	public String nextStep;
	public String responseKey;
	public V3PromoActionParamsDto actionParams;
}
