// Stand-in for the StartApp SDK (the real SDK is not available): only the members this program uses.
package com.startapp.android.publish;

/**
 * An ad and the error of its last load.
 */
public class Ad {
    protected String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
