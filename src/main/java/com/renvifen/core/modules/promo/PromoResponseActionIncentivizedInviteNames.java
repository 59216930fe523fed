package com.renvifen.core.modules.promo;

/**
 * This facilitates the passing of a promo invite (multi-invite) request to the IncentivizedMultiInviteFragment
 */
public interface PromoResponseActionIncentivizedInviteNames {

    /**
     * Intent extra keys shared by the promo action and the invite screen. Changing a value breaks
     * any reader that does not use these constants.
     */
    String INVITE_COUNT = "inviteCount";
    String INVITE_TYPE = "inviteType";
    String INVITE_CREDIT_TYPE = "inviteCreditType";
    String PLAY_COUNT = "playCount";
    String REWARD_COMMODITY_ID = "rewardCommodityId";
    String REWARD_QUANTITY = "rewardQuantity";
    String REWARD_QUANTITY_PER_INVITE = "rewardQuantityPerInvite";
    String TOOL_TIP_ENABLED = "tooltipEnabled";
    String UPLOAD_ADDRESS_BOOK_ENABLED = "uploadAddressBookEnabled";
    String PROMO_ID = "promoId";

}
