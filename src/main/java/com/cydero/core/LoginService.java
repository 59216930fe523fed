/*
 * Holds three values set once by the constructor in public final fields: a renviFen token string,
 * a long renviFen id and a Facebook access token string.
 */
package com.cydero.core;

public class LoginService{
    public static class LoginCompleteEvent {
        public final String mRenviFenToken;
        public final long mRenviFenId;
        public final String mFacebookAccessToken;

        public LoginCompleteEvent(String renviFenToken, long renviFenId, String facebookAccessToken) {
            mRenviFenToken = renviFenToken;
            mRenviFenId = renviFenId;
            mFacebookAccessToken = facebookAccessToken;
        }
    }
}
