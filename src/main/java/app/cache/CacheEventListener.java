/*
 * Receives callbacks for cache hits, misses, write attempts and successes, read or write failures,
 * and evictions, each with a CacheEvent; EvictionReason names why an entry left.
 */
package app.cache;

public interface CacheEventListener {
  void onHit(CacheEvent cacheEvent);

  void onMiss(CacheEvent cacheEvent);

  void onWriteAttempt(CacheEvent cacheEvent);

  void onWriteSuccess(CacheEvent cacheEvent);

  void onReadException(CacheEvent cacheEvent);

  void onWriteException(CacheEvent cacheEvent);

  void onEviction(CacheEvent cacheEvent);

  enum EvictionReason {
    CACHE_FULL,
    CONTENT_STALE,
    USER_FORCED,
    CACHE_MANAGER_TRIMMED
  }
}
