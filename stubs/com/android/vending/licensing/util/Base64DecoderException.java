// Stand-in for the Google Play Licensing library's Base64 util (not served here): only the
// members this app calls.
package com.android.vending.licensing.util;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
