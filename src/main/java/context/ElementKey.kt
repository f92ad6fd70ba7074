/*
 * Lets a coroutine context key stand for a subtype of another key's element. Matching checks
 * identity against this key or the root key, and safeCast narrows the element.
 */
package context

import kotlin.coroutines.CoroutineContext

/**
 * A key for a subtype of the element stored under [baseKey]: it finds that element only when
 * [safeCast] accepts it.
 */
open class ElementKey<E : CoroutineContext.Element>(
    baseKey: CoroutineContext.Key<*>,
    private val safeCast: (element: CoroutineContext.Element) -> E?
) : CoroutineContext.Key<E> {
    /**
     * Follows chains back to the root: a key built on an ElementKey over K gets K as topmostKey.
     */
    private val topmostKey: CoroutineContext.Key<*> = if (baseKey is ElementKey<*>) baseKey.topmostKey else baseKey

    fun tryCast(element: CoroutineContext.Element): E? = safeCast(element)

    fun isSubKey(key: CoroutineContext.Key<*>): Boolean = key === this || key === topmostKey
}
