package com.renvifen.core.social;

import android.app.Activity;

/**
 * Sign-in with a social account (Facebook, Twitter) for the social helpers in this package; the
 * app's own sign-in is com.cydero.services.auth.Authentication. The failure and cancel listeners
 * are that interface's, so one listener serves both.
 */
public interface Authentication {

    /**
     * Who issued the credentials.
     */
    enum Provider {
        Facebook,
        Twitter
    }

    /**
     * What a sign-in yields: the provider, its token (and, for OAuth 1 providers, the token
     * secret), the provider's user id and the user's name there.
     */
    class Credentials {
        private Provider provider;
        private String token;
        private String tokenSecret;
        private String userId;
        private String name;

        public Provider getProvider() {
            return provider;
        }

        public void setProvider(Provider provider) {
            this.provider = provider;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getTokenSecret() {
            return tokenSecret;
        }

        public void setTokenSecret(String tokenSecret) {
            this.tokenSecret = tokenSecret;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    interface OnAuthenticationSuccessListener {
        void onAuthenticationSuccess(Credentials credentials);
    }

    interface OnAuthenticationFailureListener extends com.cydero.services.auth.Authentication.OnAuthenticationFailureListener {
    }

    interface OnAuthenticationCancelledListener extends com.cydero.services.auth.Authentication.OnAuthenticationCancelledListener {
    }

    /**
     * Starts the sign-in; exactly one of the listeners is told how it ended.
     */
    void login(Activity activity,
               OnAuthenticationSuccessListener onAuthenticationSuccessListener,
               OnAuthenticationFailureListener onAuthenticationFailureListener,
               OnAuthenticationCancelledListener onAuthenticationCancelledListener);

    boolean isAuthenticated();

    Credentials getCredentials();
}
