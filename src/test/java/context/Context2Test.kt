package context

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class Context2Test {
    data class Name(val value: String) : Context2.Element {
        companion object Key : Context2.Key<Name>
        override val key: Context2.Key<*> get() = Key
    }

    data class Id(val value: Int) : Context2.Element {
        companion object Key : Context2.Key<Id>
        override val key: Context2.Key<*> get() = Key
    }

    object Direct : Interceptor {
        override val key: Context2.Key<*> get() = Interceptor
        override fun <T> intercept(continuation: Continuation2<T>) = continuation
        override fun release(continuation: Continuation2<*>) {}
    }

    @Test
    fun elementsCombineAndAreFoundByKey() {
        val context = Name("a") + Id(1) + Direct
        assertEquals(Name("a"), context[Name])
        assertEquals(Id(1), context[Id])
        assertSame(Direct, context[Interceptor])
        assertEquals(Name("b"), (context + Name("b"))[Name])
        assertEquals("[Name(value=a), Id(value=1)]", (Name("a") + Id(1)).toString())
        assertEquals(listOf("a", "1"), (Name("a") + Id(1)).fold(listOf<String>()) { acc, e ->
            acc + (if (e is Name) e.value else (e as Id).value.toString())
        })
    }

    @Test
    fun minusKeyRemovesOneElementAndCollapses() {
        val context = Name("a") + Id(1) + Direct
        assertNull(context.minusKey(Id)[Id])
        assertEquals(Name("a") + Direct, context.minusKey(Id))
        assertSame(Direct, context.minusKey(Name).minusKey(Id))
        assertSame(EmptyContext, Direct.minusKey(Interceptor))
        assertSame(context, context.minusKey(object : Context2.Key<Name> {}))
    }

    @Test
    fun equalityIgnoresOrder() {
        assertEquals(Name("a") + Id(1), Id(1) + Name("a"))
        assertEquals((Name("a") + Id(1)).hashCode(), (Id(1) + Name("a")).hashCode())
        assertNotEquals(Name("a") + Id(1), Name("a") + Id(2))
    }

    @Test
    fun elementKeyFindsASubtypeOfTheInterceptor() {
        val directKey = ElementKey(Interceptor) { it as? Direct }
        assertSame(Direct, Direct[directKey])
        assertSame(EmptyContext, Direct.minusKey(directKey))
    }
}
