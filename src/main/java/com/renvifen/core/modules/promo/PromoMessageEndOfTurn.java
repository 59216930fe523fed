/*
 * Message type for display point 20, END_OF_TURN; its init reads nothing extra.
 */
package com.renvifen.core.modules.promo;

public class PromoMessageEndOfTurn extends PromoMessage {
	@Override
	protected void init(V3PromoMessageDto dto) {

	}
}
