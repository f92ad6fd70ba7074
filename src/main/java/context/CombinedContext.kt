package context

import java.io.Serializable

/**
 * Context of two or more elements as a left-leaning chain, with element as the newest entry. The
 * innermost left is expected to be a single Element, not EmptyContext. minusKey keeps that by
 * collapsing instead.
 */
internal class CombinedContext(
    private val left: Context2,
    private val element: Context2.Element
) : Context2, Serializable {

    private fun containsElement(element: Context2.Element): Boolean =
        get(element.key) == element

    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!containsElement(cur.element)) return false
            val next = cur.left
            // Cast relies on the chain ending in an Element.
            if (next is CombinedContext) cur = next else return containsElement(next as Context2.Element)
        }
    }

    private fun size(): Int {
        var cur: CombinedContext = this
        // Counts this node's element plus the final non-combined left.
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    override fun equals(other: Any?): Boolean {
        // Order-insensitive: same element count and every element of this found by key in other.
        return this === other || other is CombinedContext &&
                other.size() == size() && other.containsAll(this)
    }

    override fun <R> fold(initial: R, operation: (R, Context2.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun <E : Context2.Element> get(key: Context2.Key<E>): E? {
        var cur: CombinedContext = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    /**
     * Recursively the sum of element hashes, so order does not matter, matching equals.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun minusKey(key: Context2.Key<*>): Context2 {
        // Newest element matches: dropping it leaves exactly left.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // Returning the same instance when nothing was removed lets callers detect a no-op by
            // identity.
            newLeft === left -> this
            newLeft === EmptyContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    override fun plus(context: Context2) =
        super.plus(context)

    /**
     * fold visits left first, so a chain built from a then b prints "[a, b]".
     */
    override fun toString(): String =
        "[" + fold("") { acc, element ->
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        } + "]"

}
