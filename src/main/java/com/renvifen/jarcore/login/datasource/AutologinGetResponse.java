/*
 * Read-only holder for an autologin lookup: name, Facebook flag, secret key and user id, the last
 * two of which AutologinCreateRequest copies.
 */
package com.renvifen.jarcore.login.datasource;

public class AutologinGetResponse {

    private boolean hasFacebook;
    private String name;
    private String secretKey;
    private long userId;

    public String getName() {
        return name;
    }

    public boolean hasFacebook() {
        return hasFacebook;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public long getUserId() {
        return userId;
    }
}
