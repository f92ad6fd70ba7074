package app.cache;

import app.hashing.HashUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class CacheKeyUtil {

  /** Returns the hashed URI string of the key, or of the first key of a MultiCacheKey. */
  public static String getUriString(CacheKey cacheKey) {
    try {
      // For a MultiCacheKey only the first inner key counts, and this method hashes even
      // idempotent keys.
      if (cacheKey instanceof MultiCacheKey) {
        return hashUriString(((MultiCacheKey) cacheKey).getCacheKeys().get(0));
      }

      return hashUriString(cacheKey);
    } catch (UnsupportedEncodingException e) {
      // Every Java platform supports UTF-8, so this is not expected to run.
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the key strings for this key.
   *
   * @return multiple strings in case it's a multicachekey
   */
  public static List<String> getUriStrings(CacheKey cacheKey) {
    try {
      final List<String> uriStrings;

      if (cacheKey instanceof MultiCacheKey) {
        List<CacheKey> cacheKeyList = ((MultiCacheKey) cacheKey).getCacheKeys();
        uriStrings = new ArrayList<String>(cacheKeyList.size());
        for (int i = 0; i < cacheKeyList.size(); ++i) {
          uriStrings.add(hashUriString(cacheKeyList.get(i)));
        }
      } else {
        uriStrings = new ArrayList<String>(1);
        // Idempotent single keys keep their raw URI string; entries of a MultiCacheKey are always
        // hashed.
        uriStrings.add(cacheKey.isResourceIdempotent() ? cacheKey.getUriString() : hashUriString(cacheKey));
      }

      return uriStrings;

    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  private static String hashUriString(CacheKey cacheKey) throws UnsupportedEncodingException {
    return HashUtil.hashToString(cacheKey.getUriString().getBytes("UTF-8"));
  }
}
