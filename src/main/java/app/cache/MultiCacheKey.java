/*
 * Groups several cache keys into one key whose identity is the ordered list: equality and hash
 * come from the list, and its URI is the first key's.
 */
package app.cache;

import java.util.List;

public class MultiCacheKey implements CacheKey {
  List<CacheKey> cacheKeys;

  @Override
  public boolean isResourceIdempotent() {
    return false;
  }

  /**
   * Requires a non-empty list, since the first key stands for the whole group.
   */
  @Override
  public String getUriString() {
    return cacheKeys.get(0).getUriString();
  }

  public List<CacheKey> getCacheKeys() {
    return cacheKeys;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (obj instanceof MultiCacheKey) {
      MultiCacheKey other = (MultiCacheKey) obj;
      return cacheKeys.equals(other.cacheKeys);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return cacheKeys.hashCode();
  }

  @Override
  public String toString() {
    return "MultiCacheKey:"+cacheKeys.toString();
  }
}
