/*
 * Tests how cache keys compare, and how CacheKeyUtil turns them into URI strings. Those strings
 * are hashed through HashUtil unless a single key carries the true flag.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.hashing.HashUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class CacheKeysTest {

    private static String hash(String s) {
        return HashUtil.hashToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds a MultiCacheKey by setting its cacheKeys field directly, keeping the given order.
     */
    private static MultiCacheKey multi(CacheKey... keys) {
        MultiCacheKey key = new MultiCacheKey();
        key.cacheKeys = Arrays.asList(keys);
        return key;
    }

    @Test
    public void simpleAndMultiKeysCompareByTheirStringsInOrder() {
        // The boolean flag takes no part in equality or hashCode; only the string does.
        assertEquals(new SimpleCacheKey("a", true), new SimpleCacheKey("a"));
        assertEquals(new SimpleCacheKey("a").hashCode(), new SimpleCacheKey("a", true).hashCode());
        assertNotEquals(new SimpleCacheKey("a"), new SimpleCacheKey("b"));

        CacheKey a = new SimpleCacheKey("a");
        CacheKey b = new SimpleCacheKey("b");
        assertEquals(multi(a, b), multi(new SimpleCacheKey("a"), new SimpleCacheKey("b")));
        // Multi keys compare element by element in order. getUriString of a multi key is its first
        // key's string.
        assertNotEquals(multi(a, b), multi(b, a));
        assertEquals("a", multi(a, b).getUriString());
    }

    @Test
    public void uriStringsHashAllButIdempotentSingleKeys() {
        CacheKey raw = new SimpleCacheKey("http://x/1", true);
        CacheKey hashed = new SimpleCacheKey("http://x/2");

        // getUriStrings leaves a flagged single key as it is, but hashes every key inside a multi
        // key, flagged or not.
        assertEquals(Collections.singletonList("http://x/1"), CacheKeyUtil.getUriStrings(raw));
        assertEquals(Collections.singletonList(hash("http://x/2")), CacheKeyUtil.getUriStrings(hashed));
        assertEquals(Arrays.asList(hash("http://x/1"), hash("http://x/2")),
                CacheKeyUtil.getUriStrings(multi(raw, hashed)));

        // getUriString hashes even the flagged key, and for a multi key it hashes only the first
        // one.
        assertEquals(hash("http://x/1"), CacheKeyUtil.getUriString(raw));
        assertEquals(hash("http://x/2"), CacheKeyUtil.getUriString(multi(hashed, raw)));
    }
}
