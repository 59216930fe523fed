/*
 * Describes one promo step: its alert, modal text, sound, content links and display type.
 */
package com.renvifen.core.modules.promo;

import java.util.Map;

public class V3PromoStepDto {
	public String name;
	public V3PromoStepAlertDto alert;
	public Map modalText;
	public String soundFileName;
	public String contentUrl;
	public String contentImageUrl;
	public int displayType;
}
