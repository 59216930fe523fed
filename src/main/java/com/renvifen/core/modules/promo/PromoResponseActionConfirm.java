/*
 * Response type for action value 2; its init takes nothing from the dto.
 */
package com.renvifen.core.modules.promo;

public class PromoResponseActionConfirm extends PromoResponseAction {
    @Override
    protected void init(PromoMessage pm, V3PromoResponseDto dto) {
    }
}
