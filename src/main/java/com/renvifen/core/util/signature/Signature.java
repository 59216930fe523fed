/*
 * Produces a Base64 HMAC-SHA1 signature for a request. The key is the application key,
 * Base64-decoded and passed through StringUtils.decode with a fixed passphrase, with the session
 * token appended. The signed message is the UTF-8 body bytes followed by the UTF-8 URI bytes. The
 * method returns null if the key cannot be Base64-decoded or if any signing step throws.
 */
package com.renvifen.core.util.signature;

import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;
import com.cydero.io.StringUtils;
import com.renvifen.core.Application;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

public class Signature {

    private static final String TAG = Signature.class.getCanonicalName();
    
    public static String getSignature(String token, String uri, String body) {
        if (token == null || token.length() == 0) {
            // if the user has not yet logged in
            token = "YOUR_DEFAULT_SESSION_TOKEN";
        }

        String key = null;
        String result = null;

        try {
            byte[] keyBytes = Base64.decode(Application.getInstance().getKey());
            String decoded = StringUtils.decode(keyBytes, "YOUR_KEY_DECODE_PASSPHRASE");
            // Appending the token makes the key differ per session, so the same request signs
            // differently for different users.
            key = decoded + token;
        } catch (Base64DecoderException e) {
            Timber.e(e, "b64 exception");
            return null;
        }
        
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), mac.getAlgorithm());
            mac.init(signingKey);

            // A null body signs as empty, so the message is then just the URI.
            byte[] bytesBody = new byte[0];
            if (body != null) {
                bytesBody = body.getBytes("UTF-8");
            }
            byte[] bytesUri = uri.getBytes("UTF-8");

            // The body comes before the URI. Example: body "{}" and URI "/v2/open/" sign the bytes
            // of "{}/v2/open/".
            byte[] concat = new byte[bytesBody.length + bytesUri.length];
            ByteBuffer wrapped = ByteBuffer.wrap(concat);
            wrapped.put(bytesBody);
            wrapped.put(bytesUri);

            byte[] rawSignature = mac.doFinal(concat);

            result = Base64.encode(rawSignature);
        } catch (Exception e) {
            // The error is logged and the result stays null, which is then logged and returned
            // like a valid signature.
            Timber.e(e, "Signing exception");
        }

        Timber.d("Produced signature: %s", result);
        return result;
    }
}
