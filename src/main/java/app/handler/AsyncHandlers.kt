/*
 * Builds a Handler on the given Looper whose messages are asynchronous when asked: on API 28 and
 * later it calls Handler.createAsync by reflection, and before that the three-argument constructor
 * taking a Looper, a Callback and a boolean. Otherwise it returns a plain Handler.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper

object AsyncHandlers {
    init {
        runCatching { AsyncHandler(createHandler(Looper.getMainLooper(), async = true)) }
    }

    /** Similar to [Handler.createAsync] */
    fun createHandler(looper: Looper, async: Boolean): Handler = if (async && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
        } else {
            try {
                Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
            } catch (e: NoSuchMethodException) {
                // When that constructor is absent, the result falls back to an ordinary
                // synchronous Handler.
                null
            }?.newInstance(looper, null, true) ?: Handler(looper)
        }
    } else Handler(looper)
}
