// Stand-in for the Facebook Android SDK 3.x (not served here): only the members this app calls.
package com.facebook;

public class Response {
    private final GraphResponse response;

    Response(GraphResponse response) {
        this.response = response;
    }

    public final FacebookRequestError getError() {
        return response.getError();
    }
}
