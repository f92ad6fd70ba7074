package context

/** A suspended computation that is resumed with a result of type T, within its [context]. */
interface Continuation2<in T> {
    val context: Context2

    fun resumeWith(result: Result<T>)
}
