/*
 * Contract for storing, reading and clearing a Facebook access token and user id between sessions.
 */
package com.cydero.services.auth;

public interface FacebookAuthCachingStrategy {

    String getPersistedAccessToken();

    void persistAccessToken(String accessToken);

    void removePersistedAccessToken();

    void persistFacebookUserId(String userId);

    String getPersistedFacebookId();
}
