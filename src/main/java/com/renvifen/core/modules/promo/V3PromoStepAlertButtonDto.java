/*
 * Carries one alert button's display text and the response key it reports.
 */
package com.renvifen.core.modules.promo;

public class V3PromoStepAlertButtonDto {
	public String responseKey;
	public String text;
}
