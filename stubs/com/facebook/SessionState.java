// Stand-in for the Facebook Android SDK 3.x (not served here): only the members this app calls.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
