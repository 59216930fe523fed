package com.renvifen.core.purchasing.vendor.google;

import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashSet;

public class Security {
    private static String TAG = Security.class.getCanonicalName();

    /**
     * Nonces are stored in decimal string form, so lookups and removals must pass the same text as
     * Long.toString, e.g. "-42".
     */
    private static HashSet<String> sKnownNonces = new HashSet<String>();

    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Generates a nonce (a random number used once).
     */
    public static long generateNonce() {
        // The value can be any long, including negative ones.
        long nonce = RANDOM.nextLong();
        sKnownNonces.add(""+nonce);

        return nonce;
    }

    /**
     * Returns a random int in [0, max) from a fresh SHA1PRNG instance, or 0 if that algorithm is unavailable.
     */
    public static int getInt(int max) {
        int nextInt;
        try {
            SecureRandom generator = SecureRandom.getInstance("SHA1PRNG");
            nextInt = generator.nextInt(max);
        } catch (NoSuchAlgorithmException e) {
            Log.e(Security.TAG, "No such algorithm", e);
            nextInt = 0;
        }
        return nextInt;
    }

    public static void removeNonce(String nonce) {
        sKnownNonces.remove(nonce);
    }

    public static boolean isNonceKnown(String nonce) {
        return sKnownNonces.contains(nonce);
    }
}
