/*
 * Carries the body of a POST to /v2/users/ that creates an account. Callers fill in whichever
 * credentials apply through setters: name and password, email, a Facebook or Google token, or the
 * guest and auto-name flags. They then convert the object with toAPIRequest. The paid flag and
 * game id come from Config when the object is constructed.
 */
package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

public class UserCreateRequest extends APIRequestWrapper {

    /**
     * Inverted from the bundle's free flag and evaluated once per instance at construction.
     */
    @Expose
    private boolean isPaidVersion = !Config.BUNDLE.isFree();
    @Expose
    private int game = Config.GAME.getValue();
    @Expose
    private String name;
    @Expose
    private String password;
    @Expose
    private String facebookAccessToken;
    /**
     * Gson names the JSON key after this field unless a naming policy changes it, so the key
     * differs from the getter and setter names.
     */
    @Expose
    private String googleAccessTokenNew;
    @Expose
    private String facebookUid;
    @Expose
    private String email;
    @Expose
    private boolean isGuest;
    @Expose
    private boolean autoGenerateName;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookUid(String facebookUid) {
        this.facebookUid = facebookUid;
    }

    public String getFacebookUid() {
        return facebookUid;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public String getGoogleAccessToken() {
        return googleAccessTokenNew;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public void setGoogleAccessToken(String googleAccessToken) {
        this.googleAccessTokenNew = googleAccessToken;
    }

    public void setGuest(boolean guest) {
        isGuest = guest;
    }

    public void setAutoGenerateName(boolean autoGenerateName) {
        this.autoGenerateName = autoGenerateName;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Unlike the UserUpdateRequest path, this one carries no user id.
        return new APIRequest(HttpMethod.POST, "/v2/users/", this);
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
