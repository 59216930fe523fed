/*
 * Holds only a logging tag and has no behavior of its own.
 */
package com.renvifen.core.social.twitter;

public class TwitterLogin {

    private static final String TAG = TwitterLogin.class.getCanonicalName();

}
