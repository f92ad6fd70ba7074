package app.cache;

/**
 * Callbacks for cache hits, misses, writes, read or write failures and evictions, each receiving
 * the event concerned.
 */
public interface CacheEventListener {
  void onHit(CacheEvent cacheKey);

  void onMiss(CacheEvent cacheKey);

  void onWriteAttempt(CacheEvent cacheKey);

  void onWriteSuccess(CacheEvent cacheKey);

  void onReadException(CacheEvent cacheKey);

  void onWriteException(CacheEvent cacheKey);

  void onEviction(CacheEvent cacheKey);

  enum EvictionReason {
    CACHE_FULL,
    CONTENT_STALE,
    USER_FORCED,
    CACHE_MANAGER_TRIMMED
  }
}
