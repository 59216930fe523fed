/*
 * Holds the inbox response: a version string and the promo messages that getPromos hands unchanged
 * to its listener.
 */
package com.renvifen.core.modules.promo.datasource;

import com.renvifen.core.modules.promo.V3PromoMessageDto;

import java.util.List;

public class V3PromosGetResponseDto {
    private static final String TAG = V3PromosGetResponseDto.class.getCanonicalName();

    public String version;
    public List<V3PromoMessageDto> promoMessages;
}
