/*
 * Stores the Facebook access token and user id through Preferences so the auth layer can persist
 * and restore a session.
 */
package com.renvifen.core.social.facebook;

import com.cydero.services.auth.FacebookAuthCachingStrategy;
import com.renvifen.core.util.Preferences;

public class SharedPrefsFacebookAuthCachingStrategy implements FacebookAuthCachingStrategy {
  public String getPersistedAccessToken() {
    return Preferences.getInstance().getFBAT();
  }

  public void removePersistedAccessToken() {
    Preferences.getInstance().clearFBAT();
  }

  /**
   * The id is written and read under the same "facebookId" key.
   */
  public String getPersistedFacebookId() {
    return Preferences.getString("facebookId");
  }

  public void persistFacebookUserId(String facebookId) {
    Preferences.set("facebookId", facebookId);
  }

  public void persistAccessToken(String facebookAccessToken) {
    Preferences.set("facebookAccessToken", facebookAccessToken);
  }
}
