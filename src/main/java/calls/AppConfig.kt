/*
 * Holds the current call's engine settings as mutable state; reset returns both values to their
 * starting state.
 */
package calls

/** The RTC engine's settings for the current call: its channel and the local uid (0: any). */
class AppConfig {
    var channel: String? = null
    var uid: Int = 0

    fun reset() {
        channel = null
        uid = 0
    }
}
