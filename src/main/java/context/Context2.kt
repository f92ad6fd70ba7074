package context

/** An indexed set of [Element]s, each under its own [Key]. */
interface Context2 {

    operator fun <E : Element> get(key: Key<E>): E?

    fun <R> fold(initial: R, operation: (R, Element) -> R): R

    fun minusKey(key: Key<*>): Context2

    /** The elements of both contexts; an element of [context] replaces this one's under the same key. */
    operator fun plus(context: Context2): Context2 =
        if (context === EmptyContext) this else context.fold(this) { acc, element ->
            val rest = acc.minusKey(element.key)
            if (rest === EmptyContext) element else CombinedContext(rest, element)
        }

    interface Key<E : Element>

    /** A context of one element, which is its own single entry. */
    interface Element : Context2 {
        val key: Key<*>

        @Suppress("UNCHECKED_CAST")
        override operator fun <E : Element> get(key: Key<E>): E? =
            if (this.key == key) this as E else null

        override fun <R> fold(initial: R, operation: (R, Element) -> R): R = operation(initial, this)

        override fun minusKey(key: Key<*>): Context2 = if (this.key == key) EmptyContext else this
    }
}
