// Stand-in for the Facebook Android SDK (not served here): only the members this app calls.
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}
