/*
 * Decrypts a Base64-encoded AES payload into a UTF-8 string. The key and IV are picked by the
 * current host setting and Base64-decoded. They then initialize a CBC cipher with PKCS7 padding,
 * through which the decoded ciphertext is streamed into memory.
 */
package com.renvifen.core.crypto;

import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;
import com.renvifen.core.util.Host;
import com.renvifen.core.util.Preferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESDecrypt {
    public static String decrypt(byte[] toDecrypt) throws Base64DecoderException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, IOException {
        byte[] mEncryptKey;
        byte[] mEncryptIv;
        // A preview host uses its own key and IV pair; every other host falls through to the
        // production pair.
        if (Preferences.getHost() == Host.PREVIEW) {
            mEncryptKey = "PREVIEW_AES_KEY_BASE64_PLACEHOLDER".getBytes();
            mEncryptIv = "PREVIEW_AES_IV_BASE64_PLACEHOLDER".getBytes();
        } else {
            mEncryptKey = "PRODUCTION_AES_KEY_BASE64_PLACEHOLDER".getBytes();
            mEncryptIv = "PRODUCTION_AES_IV_BASE64_PLACEHOLDER".getBytes();
        }
        // Both decoded values must have lengths AES accepts, 16, 24 or 32 bytes for the key and 16
        // for the IV, or init throws.
        final byte[] baseKey = Base64.decode(mEncryptKey);
        final byte[] baseIv = Base64.decode(mEncryptIv);

        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        final IvParameterSpec initVector = new IvParameterSpec(baseIv);
        final SecretKey secret = new SecretKeySpec(baseKey, "AES");

        cipher.init(Cipher.DECRYPT_MODE, secret, initVector);

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(Base64.decode(toDecrypt));
        CipherInputStream cin = new CipherInputStream(in, cipher);
        byte[] buffer = new byte[1024];
        int input = 0;
        // read returns -1 at the end of the stream. The final block's padding is removed inside
        // the cipher stream before the last bytes reach this loop.
        while ((input = cin.read(buffer)) >= 0) {
            out.write(buffer, 0, input);
        }
        // Bytes that are not valid UTF-8 are replaced, not rejected, by this String constructor.
        return new String(out.toByteArray(), "UTF-8");
    }
}
