// Stand-in for the Facebook Android SDK 3.x (not served here): only the members this app calls.
package com.facebook.model;

public interface GraphUser {
    String getId();
}
