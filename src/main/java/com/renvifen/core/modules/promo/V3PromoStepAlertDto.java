/*
 * Holds a promo alert's title, message text and its list of buttons.
 */
package com.renvifen.core.modules.promo;

import java.util.List;

public class V3PromoStepAlertDto {
	public String title;
	public String message;
	public List<V3PromoStepAlertButtonDto> buttons;
}
