// Stand-in for the Google Play Licensing library (not served here): only the members this app
// calls. (No checker is called by this app; a licensing check here would always refuse.)
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow();

    void dontAllow();

    void applicationError(ApplicationErrorCode errorCode);

    enum ApplicationErrorCode {
        NOT_MARKET_MANAGED
    }
}
