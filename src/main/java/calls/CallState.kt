package calls

/** Where a call stands, as the calling screen shows it. */
enum class CallState { NONE, INITIATING, CONNECTING, CONNECTED, FAILED, RECONNECTING, ANSWERED }
