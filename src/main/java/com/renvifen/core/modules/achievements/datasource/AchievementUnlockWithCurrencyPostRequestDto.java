/*
 * Describes a signed POST that sends one achievement id, serialized as "id", to the
 * purchase-completion endpoint for the configured game.
 */
package com.renvifen.core.modules.achievements.datasource;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class AchievementUnlockWithCurrencyPostRequestDto extends APIRequestWrapper {
    /**
     * The %s takes Config.GAME, not the achievement id; the id travels in the body.
     */
    private static final String ENDPOINT = "/v4/achievements/%s/purchasecompletion";
    private static final String TAG = AchievementUnlockWithCurrencyPostRequestDto.class.getCanonicalName();

    @Expose @SerializedName("id") private int id;

    public AchievementUnlockWithCurrencyPostRequestDto(int id) {
        this.id = id;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest req = new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH, ENDPOINT, Config.GAME), this);
        // Marked signed, unlike the complete, progress and get requests here, which set a server
        // affinity instead.
        req.setSigned(true);
        return req;
    }
}
