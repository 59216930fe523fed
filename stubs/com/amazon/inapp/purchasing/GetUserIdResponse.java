// Stand-in for the Amazon In-App Purchasing SDK v1 (not served here): only the members this app
// calls.
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {
    private final String requestId;
    private final String userId;

    GetUserIdResponse(String requestId, String userId) {
        this.requestId = requestId;
        this.userId = userId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUserId() {
        return userId;
    }
}
