/*
 * Turns message text into Base64 ciphertext and back, using an AES key that is the SHA-256 digest
 * of the message id. Because the key comes from the id, decrypt must be given the same id that
 * encrypt used. Both directions build a fresh Cipher through cipher(). decrypt reports content
 * that isn't Base64 as a GeneralSecurityException, the same way it reports a wrong key or bad
 * padding.
 */
package app.chat;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Text messages are stored and sent enciphered with AES, keyed by their message id. */
public final class ContentCipher {
    private ContentCipher() {
    }

    public static String encrypt(String messageId, String text) throws GeneralSecurityException {
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, messageId).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(sealed, Base64.NO_WRAP);
    }

    public static String decrypt(String messageId, String content) throws GeneralSecurityException {
        byte[] sealed;
        try {
            sealed = Base64.decode(content, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Base64.decode signals malformed input with IllegalArgumentException. It is rethrown
            // so that callers catch one checked type both for plain text and for undecipherable
            // content.
            throw new GeneralSecurityException("not enciphered", e);
        }
        return new String(cipher(Cipher.DECRYPT_MODE, messageId).doFinal(sealed), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String messageId) throws GeneralSecurityException {
        // The 32-byte digest makes an AES-256 key. The key is rebuilt from the id on every call,
        // so the same id always yields the same key.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(messageId.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
