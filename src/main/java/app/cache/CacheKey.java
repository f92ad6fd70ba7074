package app.cache;

public interface CacheKey {
  /** When true, the raw URI string is used as the key instead of its hash. */
  boolean isResourceIdempotent();

  /**
   * The source string that CacheKeyUtil hashes to build storage keys.
   */
  String getUriString();

  @Override
  boolean equals(Object o);

  @Override
  int hashCode();
}
