// Stand-in for the Facebook Android SDK (not served here): only the members this app calls.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    SUPPRESS_SSO
}
