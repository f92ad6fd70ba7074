/*
 * Wraps one non-null URI string as a cache key, with an idempotent flag that defaults to false.
 */
package app.cache;

import app.util.Checks;

public class SimpleCacheKey implements CacheKey {

  final String uriString;
  final boolean idempotent;

  public SimpleCacheKey(String uriString) {
    this(uriString, false);
  }

  public SimpleCacheKey(String uriString, boolean idempotent) {

    this.uriString = Checks.checkNotNull(uriString);
    this.idempotent = idempotent;
  }

  @Override
  public boolean isResourceIdempotent() {
    return this.idempotent;
  }

  @Override
  public String getUriString() {
    return uriString;
  }

  /**
   * Equality and hash use only the URI string, so two keys that differ only in the idempotent flag
   * are equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof SimpleCacheKey) {
      SimpleCacheKey other = (SimpleCacheKey) obj;
      return uriString.equals(other.uriString);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return uriString.hashCode();
  }


  @Override
  public String toString() {
    return uriString;
  }
}
