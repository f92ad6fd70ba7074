// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm.internal;

/** Implemented by generated managed proxies in Realm; this stand-in has none. */
public interface RealmObjectProxy {
    /**
     * Declares only realm$injectObjectContext, whereas Realm's own interface also has
     * realmGet$proxyState.
     */
    void realm$injectObjectContext();
}
