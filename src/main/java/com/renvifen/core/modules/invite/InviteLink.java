/*
 * Turns an incoming link into an intent for the incentivized multi-invite screen, reading each
 * setting from the link's query parameters. Any parse failure shows a toast and returns null
 * instead of an intent.
 */
package com.renvifen.core.modules.invite;

import android.content.Intent;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.modules.promo.PromoResponseActionIncentivizedInviteNames;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.dispatch.LinkAction;

public class InviteLink extends LinkAction implements PromoResponseActionIncentivizedInviteNames {
    private static final String TAG = InviteLink.class.getCanonicalName();

    @Override
    public Intent toIntent() {
        Intent intent = null;

        try {
            intent = new Intents.Builder("incentivizedMultiInvite.VIEW").toIntent();
            // The type enums are built from integer parameters, so a missing or non-numeric value
            // throws here and is caught below.
            intent.putExtra("inviteType", IncentivizedMultiInviteFragment.InviteType.fromValue(getInt("inviteType")));
            intent.putExtra("inviteCount", getInt("inviteCount"));
            intent.putExtra("rewardQuantity", getInt("rewardQuantity"));
            intent.putExtra("uploadAddressBookEnabled", getBool("uploadAddressBookEnabled"));

            intent.putExtra("tooltipEnabled", getBool("tooltipEnabled"));
            intent.putExtra("rewardQuantityPerInvite", getInt("rewardQuantityPerInvite"));
            intent.putExtra("inviteCreditType", IncentivizedMultiInviteFragment.CreditType.fromValue(getInt("inviteCreditType")));

        } catch (Exception ignored) {
            // All parameters are read inside one try, so a single bad value drops the whole
            // intent.
            Toast.makeText(Application.getContext(), "exception: " + ignored.getMessage(), Toast.LENGTH_LONG).show();
            intent = null;
        }

        return intent;
    }

    @Override
    public boolean execute(BaseActivity activity) {
        // Returns false without doing anything with the activity.
        return false;
    }

    /**
     * Upper-cases the first letter to match the parameter names in the link, so inviteCount
     * becomes InviteCount.
     */
    private String fix(String key) {
        return key.substring(0,1).toUpperCase() + key.substring(1);
    }

    private int getInt(String key) {
        // A missing parameter gives Integer.parseInt a null, which throws NumberFormatException.
        return Integer.parseInt(link.getUri().getQueryParameter(fix(key)));
    }

    private boolean getBool(String key) {
        // Boolean.parseBoolean returns false for a missing parameter and for any text other than
        // true, in any case.
        return Boolean.parseBoolean(link.getUri().getQueryParameter(fix(key)));
    }

}
