package context

/**
 * A key for a subtype of the element stored under [baseKey]: it finds that element only when
 * [safeCast] accepts it.
 */
open class ElementKey<E : Context2.Element>(
    baseKey: Context2.Key<*>,
    private val safeCast: (element: Context2.Element) -> E?
) : Context2.Key<E> {
    private val topmostKey: Context2.Key<*> = if (baseKey is ElementKey<*>) baseKey.topmostKey else baseKey

    fun tryCast(element: Context2.Element): E? = safeCast(element)

    fun isSubKey(key: Context2.Key<*>): Boolean = key === this || key === topmostKey
}
