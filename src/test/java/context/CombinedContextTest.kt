/*
 * Tests CombinedContext chains built from two keyed data-class elements and Direct, an Interceptor
 * that returns each continuation unchanged. contextOf builds the chain from left to right, so the
 * last element given is the outermost. The tests cover lookup by key, replacement through plus,
 * minusKey collapsing a chain back to a single element or to EmptyCoroutineContext, equality and
 * hashing that ignore order, and ElementKey lookups for a subtype of the interceptor.
 */
package context

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class CombinedContextTest {
    data class Name(val value: String) : CoroutineContext.Element {
        /**
         * The companion object is the key, so context[Name] looks the element up by the class name
         * itself.
         */
        companion object Key : CoroutineContext.Key<Name>
        override val key: CoroutineContext.Key<*> get() = Key
    }

    data class Id(val value: Int) : CoroutineContext.Element {
        companion object Key : CoroutineContext.Key<Id>
        override val key: CoroutineContext.Key<*> get() = Key
    }

    object Direct : Interceptor {
        /**
         * Keyed by the Interceptor companion, so context[Interceptor] finds Direct.
         */
        override val key: CoroutineContext.Key<*> get() = Interceptor
        override fun <T> intercept(continuation: Continuation<T>) = continuation
        override fun release(continuation: Continuation<*>) {}
    }

    /** The elements, oldest first, chained as CombinedContexts. */
    private fun contextOf(vararg elements: CoroutineContext.Element): CoroutineContext =
        elements.drop(1).fold(elements[0] as CoroutineContext) { left, element -> CombinedContext(left, element) }

    @Test
    fun elementsCombineAndAreFoundByKey() {
        val context = contextOf(Name("a"), Id(1), Direct)
        assertEquals(Name("a"), context[Name])
        assertEquals(Id(1), context[Id])
        assertSame(Direct, context[Interceptor])
        // Adding an element whose key is already present replaces the old one rather than keeping
        // both.
        assertEquals(Name("b"), (context + Name("b"))[Name])
        assertEquals("[Name(value=a), Id(value=1)]", contextOf(Name("a"), Id(1)).toString())
        assertEquals(listOf("a", "1"), contextOf(Name("a"), Id(1)).fold(listOf<String>()) { acc, e ->
            acc + (if (e is Name) e.value else (e as Id).value.toString())
        })
    }

    @Test
    fun minusKeyRemovesOneElementAndCollapses() {
        val context = contextOf(Name("a"), Id(1), Direct)
        assertNull(context.minusKey(Id)[Id])
        assertEquals(contextOf(Name("a"), Direct), context.minusKey(Id))
        // Removing all but one element leaves that element itself, not a chain of one.
        assertSame(Direct, context.minusKey(Name).minusKey(Id))
        assertSame(EmptyCoroutineContext, Direct.minusKey(Interceptor))
        // A separate key object is not Name's key, so nothing is removed and the same instance
        // comes back.
        assertSame(context, context.minusKey(object : CoroutineContext.Key<Name> {}))
    }

    @Test
    fun equalityIgnoresOrder() {
        assertEquals(contextOf(Name("a"), Id(1)), contextOf(Id(1), Name("a")))
        assertEquals(contextOf(Name("a"), Id(1)).hashCode(), contextOf(Id(1), Name("a")).hashCode())
        assertNotEquals(contextOf(Name("a"), Id(1)), contextOf(Name("a"), Id(2)))
    }

    @Test
    fun elementKeyFindsASubtypeOfTheInterceptor() {
        // Maps the interceptor found under Interceptor to Direct when it is one, and to null
        // otherwise.
        val directKey = ElementKey(Interceptor) { it as? Direct }
        assertSame(Direct, Direct[directKey])
        assertSame(EmptyCoroutineContext, Direct.minusKey(directKey))
    }
}
