/*
 * Holds promo action parameters as public fields with no logic. Implementing Serializable lets
 * instances pass through Java object serialization.
 */
package com.renvifen.core.modules.promo;

import java.io.Serializable;

public class V3PromoActionParamsDto implements Serializable {
    public String androidTargetUrl;
    public String androidTrackingUrl;
    public int inviteCreditType;
    public int inviteType;
    public int playCount;
    public int inviteCount;
    public String offerRedemptionCode;
    public String sku;
    public int rewardCommodityId;
    public int rewardQuantity;
    public boolean appendDeviceInformation;
    public boolean uploadAddressBookEnabled;
    public boolean tooltipEnabled;
    public int rewardQuantityPerInvite;
}
