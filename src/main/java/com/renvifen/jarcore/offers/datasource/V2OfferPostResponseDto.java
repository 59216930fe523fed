/*
 * Result of an offer redemption, filled by deserialization; only the redeemed amount is readable
 * through a getter.
 */
package com.renvifen.jarcore.offers.datasource;

import com.renvifen.core.api.Enums;

public class V2OfferPostResponseDto {

    private int amount;
    private Enums.Games game;
    private String redemptionCode;

    public V2OfferPostResponseDto() {
    }

    public int getAmount() {
        return amount;
    }
}
