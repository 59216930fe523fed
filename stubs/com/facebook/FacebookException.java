// Stand-in for the Facebook Android SDK (not served here): only the members this app calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException() {
    }

    public FacebookException(String message) {
        super(message);
    }
}
