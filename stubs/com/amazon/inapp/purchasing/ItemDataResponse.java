// Stand-in for the Amazon In-App Purchasing SDK v1 (not served here): only the members this app
// calls (the type only; no item data request is made).
package com.amazon.inapp.purchasing;

public class ItemDataResponse {
    private ItemDataResponse() {
    }
}
