/*
 * Describes a GET request for suggested users of the configured game. Gson sends the exposed type
 * field under "type", which stays DEFAULT unless the constructor sets it, and toAPIRequest passes
 * this object itself as the request payload.
 */
package com.renvifen.core.suggestions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

public class SuggestedUsersGetRequest extends APIRequestWrapper {
    @Expose @SerializedName("type")
    private UserSuggestionType type = UserSuggestionType.DEFAULT;

    public SuggestedUsersGetRequest(){}
    public SuggestedUsersGetRequest(UserSuggestionType type){
        this.type = type;
    }


    @Override
    public APIRequest toAPIRequest(){
        // Substitutes the game's lowercase name into the {game} placeholder of the path.
        return new APIRequest(HttpMethod.GET, "/v4/suggestedusers/{game}/".replace("{game}", Config.GAME.toLowerString()), this);
    }

}
