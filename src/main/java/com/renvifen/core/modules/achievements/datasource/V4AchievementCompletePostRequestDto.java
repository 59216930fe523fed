/*
 * Describes a POST to the configured game's complete endpoint, sent with the games server
 * affinity. Its body is the list of achievement ids under the key "ids".
 */
package com.renvifen.core.modules.achievements.datasource;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.Locale;

public class V4AchievementCompletePostRequestDto extends APIRequestWrapper {
    /**
     * The placeholder takes Config.GAME; Locale.ENGLISH keeps the result independent of the device
     * locale.
     */
    private static final String ENDPOINT = "/v4/achievements/%s/complete";
    private static final String TAG = V4AchievementCompletePostRequestDto.class.getCanonicalName();

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    @Expose @SerializedName("ids") ArrayList<Integer> ids;

    public V4AchievementCompletePostRequestDto(ArrayList<Integer> ids) {
        this.ids = ids;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest req = new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH, ENDPOINT, Config.GAME), this);
        req.setServerAffinity(ServerAffinity.GAMES);
        return req;
    }

}
