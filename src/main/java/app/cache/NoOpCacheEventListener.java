package app.cache;

/** Singleton instance of a default implementation of cache event listener. */
public class NoOpCacheEventListener implements CacheEventListener {
  private static NoOpCacheEventListener instance = null;

  private NoOpCacheEventListener() {}

  /**
   * Created on first use; synchronized so concurrent first calls still share one instance.
   */
  public static synchronized NoOpCacheEventListener getInstance() {
    if (instance == null) {
      instance = new NoOpCacheEventListener();
    }
    return instance;
  }

  /**
   * Every callback ignores its event, so this listener can be used wherever one is required but no
   * reaction is wanted.
   */
  @Override
  public void onHit(CacheEvent cacheKey) {}

  @Override
  public void onMiss(CacheEvent cacheKey) {}

  @Override
  public void onWriteAttempt(CacheEvent cacheKey) {}

  @Override
  public void onWriteSuccess(CacheEvent cacheKey) {}

  @Override
  public void onReadException(CacheEvent cacheKey) {}

  @Override
  public void onWriteException(CacheEvent cacheKey) {}

  @Override
  public void onEviction(CacheEvent cacheKey) {}
}
