/*
 * Holds the reply to a user update: a suggested name and any Facebook connect incentives, which
 * logFacebookConnectRewardsIfAny turns into an update event and analytics logs.
 */
package com.renvifen.jarcore.login.datasource;

import com.renvifen.core.Application;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.analytics.LeanPlumEvents;

public class UserUpdateResponse {

    private String suggestedName;
    private FacebookConnectIncentives facebookConnectIncentives;

    public String getSuggestedName() {
        return suggestedName;
    }

    public void logFacebookConnectRewardsIfAny(Enums.FbConnectContext fbConnectContext) {
        // Posted on every call, whether or not incentives came back.
        Application.getEventBus().post(new VanityItemManager.VanityItemsUpdateEvent());
        if (facebookConnectIncentives != null)
            Application.getAnalytics().log(new LeanPlumEvents.FacebookConnectedRewardsReceived());
        // Without a context, only the rewards event above is logged. With one, each prize gets its
        // own event, so two prizes give two events, or a single event with a null key and zero
        // quantity is logged when no incentives came back.
        if (fbConnectContext != null) {
            if (facebookConnectIncentives != null) {
                for (Prize prize : facebookConnectIncentives.getAdjustments()) {
                    Application.getAnalytics().log(new DiceEvents.ConnectToFacebook(fbConnectContext, true, prize.getCommodityKey().toString(), prize.getQuantity()));
                }
            } else {
                Application.getAnalytics().log(new DiceEvents.ConnectToFacebook(fbConnectContext, true, null, 0));
            }
        }
    }

}
