/*
 * Request body for creating an open record. It is sent as a POST to /v2/open/, with this object as
 * the payload. The game and the push registration token are captured from config and preferences
 * when the object is constructed. The referral id stays null unless setReferralId is called first.
 */
package com.renvifen.core.util.opens;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

public class OpenCreateRequest extends APIRequestWrapper {

    @Expose
    private Enums.Games game = Config.GAME;
    
    @Expose
    private String pushToken = Preferences.getInstance().getPushRegistrationToken();

    @Expose
    private String referralId;
    
    public void setReferralId(String referralId) {
        this.referralId = referralId;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, "/v2/open/", this);
    }
}
