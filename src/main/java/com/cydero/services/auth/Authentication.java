package com.cydero.services.auth;

import android.app.Activity;

/**
 * Sign-in with a third-party account. A successful login hands back the account's Credentials.
 */
public interface Authentication {

    /**
     * Who issued the credentials.
     */
    enum Provider {
        Facebook,
        Google
    }

    /**
     * What a sign-in yields: the provider, its access token, and what it told about the user.
     */
    class Credentials {
        private Provider provider;
        private String token;
        private String userId;
        private String email;
        private String name;
        private String gender;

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

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }
    }

    interface OnAuthenticationSuccessListener {
        void onAuthenticationSuccess(Credentials credentials);
    }

    interface OnAuthenticationFailureListener {
        void onAuthenticationFailure(String message);
    }

    interface OnAuthenticationCancelledListener {
        void onAuthenticationCancelled();
    }

    /**
     * Starts the sign-in; exactly one of the listeners is told how it ended.
     */
    void login(Activity activity,
               OnAuthenticationSuccessListener onAuthenticationSuccessListener,
               OnAuthenticationFailureListener onAuthenticationFailureListener,
               OnAuthenticationCancelledListener onAuthenticationCancelledListener);

    void logout();

    boolean isAuthenticated();

    Credentials getCredentials();
}
