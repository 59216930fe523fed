// Stand-in for the Google Play Licensing library's Base64 util (not served here): only the
// members this app calls. Standard alphabet with padding, no line breaks; decoding skips
// whitespace and reports bad input as Base64DecoderException.
package com.android.vending.licensing.util;

import java.nio.charset.StandardCharsets;

public class Base64 {
    private Base64() {
    }

    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decode(String s) throws Base64DecoderException {
        return decode(s.getBytes(StandardCharsets.US_ASCII));
    }

    public static byte[] decode(byte[] source) throws Base64DecoderException {
        byte[] compact = new byte[source.length];
        int length = 0;
        for (byte b : source) {
            if (b != ' ' && b != '\n' && b != '\r' && b != '\t') {
                compact[length++] = b;
            }
        }
        try {
            return java.util.Base64.getDecoder().decode(java.util.Arrays.copyOf(compact, length));
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
