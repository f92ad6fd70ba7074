/*
 * Stores an immutable coroutine context of several elements and answers lookups, folds, removal
 * and equality by walking the left chain in loops rather than by deep recursion.
 */
package context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Context of two or more elements as a left-leaning chain, with element as the newest entry. The
 * innermost left is expected to be a single Element, not EmptyCoroutineContext. minusKey keeps
 * that by collapsing instead.
 */
internal class CombinedContext(
    private val left: CoroutineContext,
    private val element: CoroutineContext.Element
) : CoroutineContext, Serializable {

    private fun containsElement(element: CoroutineContext.Element): Boolean =
        get(element.key) == element

    /**
     * Walks the other chain and checks that every element is found here; the innermost left is
     * cast to Element because of the class invariant.
     */
    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!containsElement(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) cur = next else return containsElement(next as CoroutineContext.Element)
        }
    }

    /**
     * Starts at 2 because each node holds at least two elements. Example: ((A, B), C) counts 3.
     */
    private fun size(): Int {
        var cur: CombinedContext = this
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    /**
     * Equal sizes plus full containment make equality order-independent, so [A, B] equals [B, A].
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is CombinedContext &&
                other.size() == size() && other.containsAll(this)
    }

    /**
     * Folds the left first, so the oldest element is visited first.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    /**
     * Searches from the newest element outward and returns the first match.
     */
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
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
     * Sums the element hashes, which keeps it order-independent like equals.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    /**
     * Dropping the newest element returns left as is. An unchanged left reuses this node, and an
     * emptied left collapses to the single element. Example: [A, B] minus A's key gives B.
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    override fun plus(context: CoroutineContext) =
        super.plus(context)

    /**
     * Example: elements A then B print as "[A, B]".
     */
    override fun toString(): String =
        "[" + fold("") { acc, element ->
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        } + "]"

}
