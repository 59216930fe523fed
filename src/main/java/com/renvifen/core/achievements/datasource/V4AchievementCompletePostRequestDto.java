/*
 * Builds a POST to /v4/achievements/<GAME>/complete whose body lists the ids of the achievements
 * being completed.
 */
package com.renvifen.core.achievements.datasource;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class V4AchievementCompletePostRequestDto extends APIRequestWrapper {

    private static final String TAG = V4AchievementCompletePostRequestDto.class.getCanonicalName();

    /**
     * Serialized under the JSON key "ids".
     */
    @Expose
    @SerializedName("ids")
    ArrayList<Integer> ids = new ArrayList<>();

    public V4AchievementCompletePostRequestDto(List<AchievementWithProgressDto> achievements) {

        // Ids keep the input order and duplicates are kept, and an empty input sends an empty
        // list. Example: achievements with ids 7 and 9 give [7, 9].
        for (AchievementWithProgressDto achievement : achievements) {
            ids.add(achievement.getId());
        }

    }

    public APIRequest toAPIRequest() {
        String url = "/v4/achievements/%s/complete";
        // Passes itself as the third argument, which carries the ids with the request.
        return new APIRequest(HttpMethod.POST, String.format(
                Locale.ENGLISH,
                url,
                Config.GAME), this);
    }
}
