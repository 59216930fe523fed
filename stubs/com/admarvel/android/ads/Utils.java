// Stand-in for the AdMarvel SDK class missing from the tree: only the members this program uses.
package com.admarvel.android.ads;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Utils {
    private Utils() {
    }

    /**
     * Turns a plain name into an opaque but stable one (the hex MD5 digest of its UTF-8 bytes),
     * so files the SDK leaves on shared storage carry no readable name.
     */
    public static String obfuscateString(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
