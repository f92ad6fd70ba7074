package app.handler

import android.os.Handler

/** The asynchronous main-looper handler that [AsyncHandlers] builds when it loads. */
class AsyncHandler(val handler: Handler)
