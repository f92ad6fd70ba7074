/*
 * Hashes bytes into a short key. SHA-1 gives 20 bytes, which URL-safe Base64 turns into 28
 * characters ending in one '=' pad, with '-' and '_' in place of '+' and '/'.
 */
package app.hashing;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public final class HashUtil {

  private HashUtil() {}

  /** SHA-1 of the bytes as URL-safe Base64, usable as a file or key name. */
  public static String hashToString(byte[] data) {
    try {
      byte[] hash = MessageDigest.getInstance("SHA-1").digest(data);
      return Base64.getUrlEncoder().encodeToString(hash);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
  }
}
