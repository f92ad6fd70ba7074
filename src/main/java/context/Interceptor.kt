/*
 * Declares a context element that wraps continuations through intercept and has a release hook,
 * stored under the companion KEY. Lookup and removal match either KEY by identity or an ElementKey
 * that accepts this element's key.
 */
package context

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

interface Interceptor : CoroutineContext.Element {
    companion object KEY : CoroutineContext.Key<Interceptor>

    fun <T> intercept(continuation: Continuation<T>): Continuation<T>

    fun release(continuation: Continuation<*>)

    @Suppress("UNCHECKED_CAST")
    override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        if (key is ElementKey<*>) {
            // An ElementKey also needs tryCast to yield a value of type E, otherwise null is
            // returned.
            return if (key.isSubKey(this.key)) key.tryCast(this) as? E else null
        }
        return if (KEY === key) this as E else null
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if (key is ElementKey<*>) {
            // Removing this lone element leaves EmptyCoroutineContext.
            return if (key.isSubKey(this.key) && key.tryCast(this) != null) EmptyCoroutineContext
            else this
        }
        return if (KEY === key) EmptyCoroutineContext else this
    }
}
