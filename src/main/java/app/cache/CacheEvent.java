package app.cache;

/** An event of the cache (hit, miss, write, eviction) handed to a {@link CacheEventListener}. */
public interface CacheEvent {
}
