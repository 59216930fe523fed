package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.invite.IncentivizedMultiInviteFragment;
import com.renvifen.core.modules.invite.InviteHelper;

/**
 * Opens the incentivized multi-invite screen. Each promo parameter is passed as an intent extra
 * under the keys from PromoResponseActionIncentivizedInviteNames.
 */
public class PromoResponseActionIncentivizedInvite extends PromoResponseAction implements PromoResponseActionIncentivizedInviteNames {

    private final static String TAG = PromoResponseActionIncentivizedInvite.class.getCanonicalName();

    private int inviteCount;
    private IncentivizedMultiInviteFragment.InviteType inviteType;
    private IncentivizedMultiInviteFragment.CreditType inviteCreditType;
    private int playCount;
    private int rewardCommodityId;
    private int rewardQuantity;
    private int rewardQuantityPerInvite;
    private boolean tooltipEnabled;
    private boolean uploadAddressBookEnabled;
    private int promoId;
    
    @Override
    protected void init(PromoMessage pm, V3PromoResponseDto response) throws ExceptionPromo {
        inviteCount = response.actionParams.inviteCount;
        playCount = response.actionParams.playCount;
        rewardCommodityId = response.actionParams.rewardCommodityId;
        rewardQuantity = response.actionParams.rewardQuantity;
        rewardQuantityPerInvite = response.actionParams.rewardQuantityPerInvite;
        tooltipEnabled = response.actionParams.tooltipEnabled;
        uploadAddressBookEnabled = response.actionParams.uploadAddressBookEnabled;
        promoId = pm.getPromoId();

        /**
         * these require protective coding
         */
        try {
            // fromValue throws IllegalArgumentException for values it does not recognize. That is
            // rethrown as ExceptionPromo so init only fails with the exception type it declares.
            inviteType = IncentivizedMultiInviteFragment.InviteType.fromValue(response.actionParams.inviteType);
            inviteCreditType = IncentivizedMultiInviteFragment.CreditType.fromValue(response.actionParams.inviteCreditType);
        } catch (IllegalArgumentException e) {
            throw new ExceptionPromo(e.getLocalizedMessage());
        }

        //foil SMS
        if (!InviteHelper.canSendSMS()) {
            // Runs after inviteType is resolved. Without SMS, an SMS-only promo is rejected and
            // SMS_AND_FACEBOOK falls back to FACEBOOK. Other types are unchanged.
            switch (inviteType) {
                case SMS:
                    throw new ExceptionPromo("NO SMS");
                case SMS_AND_FACEBOOK:
                    inviteType = IncentivizedMultiInviteFragment.InviteType.FACEBOOK;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean run(Activity activity) throws ExceptionPromo {

        // Writes one "name=value" line per value, using the same keys as the extras below, so the
        // log matches what the invite screen receives.
        StringBuilder log = new StringBuilder();
        log
        .append(INVITE_COUNT).append("=").append(inviteCount).append('\n')
        .append(INVITE_CREDIT_TYPE).append("=").append(inviteCreditType).append('\n')
        .append(INVITE_TYPE).append("=").append(inviteType).append('\n')
        .append(PLAY_COUNT).append("=").append(playCount).append('\n')
        .append(REWARD_COMMODITY_ID).append("=").append(rewardCommodityId).append('\n')
        .append(REWARD_QUANTITY).append("=").append(rewardQuantity).append('\n')
        .append(REWARD_QUANTITY_PER_INVITE).append("=").append(rewardQuantityPerInvite).append('\n')
        .append(TOOL_TIP_ENABLED).append("=").append(tooltipEnabled).append('\n')
        .append(UPLOAD_ADDRESS_BOOK_ENABLED).append("=").append(uploadAddressBookEnabled).append('\n')
        .append(PROMO_ID).append("=").append(promoId).append('\n')
        ;
        PromoController.log(log.toString());

        // The keys must match what the receiving screen reads, which is why both sides use the
        // shared constants. The enums go in as Serializable extras.
        Intent intent = new Intents.Builder("incentivizedMultiInvite.VIEW").toIntent();
        intent.putExtra(INVITE_COUNT, inviteCount);
        intent.putExtra(INVITE_TYPE, inviteType);
        intent.putExtra(INVITE_CREDIT_TYPE, inviteCreditType);
        intent.putExtra(PLAY_COUNT, playCount);
        intent.putExtra(REWARD_COMMODITY_ID, rewardCommodityId);
        intent.putExtra(REWARD_QUANTITY, rewardQuantity);
        intent.putExtra(REWARD_QUANTITY_PER_INVITE, rewardQuantityPerInvite);
        intent.putExtra(TOOL_TIP_ENABLED, tooltipEnabled);
        intent.putExtra(UPLOAD_ADDRESS_BOOK_ENABLED, uploadAddressBookEnabled);
        intent.putExtra(PROMO_ID, promoId);
        activity.startActivity(intent);
        // Must follow startActivity directly to apply the slide transition to this launch.
        activity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
        return true;
    }
}
