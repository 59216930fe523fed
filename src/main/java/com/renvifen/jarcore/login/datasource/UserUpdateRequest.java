/*
 * Builds a PUT to /v2/users/<id>/ whose body holds only the fields a caller sets. Unset Strings
 * and both Booleans stay null, and Gson leaves null fields out unless serializeNulls is enabled.
 */
package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;

import java.util.Locale;

public class UserUpdateRequest extends APIRequestWrapper {

    @Expose
    private String name;
    @Expose
    private String email;
    @Expose
    private String password;
    @Expose
    private String facebookAccessToken;
    @Expose
    private String googleAccessToken;
    /**
     * Boxed, so it stays null until set. facebookTimelineEnabled is boxed too, so it also stays
     * null until set.
     */
    @Expose
    private Boolean promotedBuddiesEnabled;
    @Expose
    private Boolean facebookTimelineEnabled;

    private long userId;

    public UserUpdateRequest(long userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookAccessToken(String accessToken) {
        facebookAccessToken = accessToken;
    }

    /**
     * Autoboxes the argument, so after any call the field is non-null, even when the value is
     * false.
     */
    public void setFacebookTimelineEnabled(boolean enabled) {
        facebookTimelineEnabled = enabled;
    }

    public void setGoogleAccessToken(String accessToken) {
        googleAccessToken = accessToken;
    }

    public void setPromotedBuddiesEnabled(boolean enabled) {
        promotedBuddiesEnabled = enabled;
    }

    @Override
    public APIRequest toAPIRequest() {
        // %d with Locale.US gives plain digits; for example, userId 42 yields /v2/users/42/.
        return new APIRequest(HttpMethod.PUT, String.format(Locale.US, "/v2/users/%d/", userId), this);
    }

    public long getUserId() {
        return userId;
    }

}
