package context

interface Interceptor : Context2.Element {
    companion object KEY : Context2.Key<Interceptor>

    fun <T> intercept(continuation: Continuation2<T>): Continuation2<T>

    fun release(continuation: Continuation2<*>)

    @Suppress("UNCHECKED_CAST")
    override operator fun <E : Context2.Element> get(key: Context2.Key<E>): E? {
        /**
         * ElementKey matches if it is a sub-key of this key and the cast succeeds.
         */
        if (key is ElementKey<*>) {
            return if (key.isSubKey(this.key)) key.tryCast(this) as? E else null
        }
        /**
         * Any other key matches only by identity with KEY.
         */
        return if (KEY === key) this as E else null
    }

    override fun minusKey(key: Context2.Key<*>): Context2 {
        if (key is ElementKey<*>) {
            return if (key.isSubKey(this.key) && key.tryCast(this) != null) EmptyContext
            else this
        }
        return if (KEY === key) EmptyContext else this
    }
}
