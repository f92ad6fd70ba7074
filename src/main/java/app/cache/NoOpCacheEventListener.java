/*
 * Provides a listener whose callbacks all do nothing, shared through one lazily created instance.
 */
package app.cache;

/** Singleton instance of a default implementation of cache event listener. */
public class NoOpCacheEventListener implements CacheEventListener {
  /**
   * Stays null until the first getInstance call.
   */
  private static NoOpCacheEventListener instance = null;

  private NoOpCacheEventListener() {}

  /**
   * Synchronized so that concurrent first calls cannot create two instances; every later call
   * returns the same object.
   */
  public static synchronized NoOpCacheEventListener getInstance() {
    if (instance == null) {
      instance = new NoOpCacheEventListener();
    }
    return instance;
  }

  @Override
  public void onHit(CacheEvent cacheEvent) {}

  @Override
  public void onMiss(CacheEvent cacheEvent) {}

  @Override
  public void onWriteAttempt(CacheEvent cacheEvent) {}

  @Override
  public void onWriteSuccess(CacheEvent cacheEvent) {}

  @Override
  public void onReadException(CacheEvent cacheEvent) {}

  @Override
  public void onWriteException(CacheEvent cacheEvent) {}

  @Override
  public void onEviction(CacheEvent cacheEvent) {}
}
