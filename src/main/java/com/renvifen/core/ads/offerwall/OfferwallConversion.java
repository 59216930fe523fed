/*
 * Holds one reward conversion from the inbox response; only rewardAmount is marked @Expose for
 * Gson.
 */
package com.renvifen.core.ads.offerwall;

import com.google.gson.annotations.Expose;

public class OfferwallConversion {

    private static final String TAG = OfferwallConversion.class.getCanonicalName();

    @Expose
    private int rewardAmount;

    public int getRewardAmount() {
        return rewardAmount;
    }
}
