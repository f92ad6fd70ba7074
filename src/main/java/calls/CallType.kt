/*
 * Maps each call kind to the integer stored for it. fromValue reverses that mapping, and any
 * unknown value, such as 0, falls back to VOICE.
 */
package calls

/** Kinds of call, stored on a call log entry by value. */
enum class CallType(val value: Int) {
    VOICE(1),
    VIDEO(2),
    CONFERENCE_VOICE(3),
    CONFERENCE_VIDEO(4);

    fun isConference(): Boolean = this == CONFERENCE_VOICE || this == CONFERENCE_VIDEO

    companion object {
        @JvmStatic
        fun fromValue(value: Int): CallType = values().firstOrNull { it.value == value } ?: VOICE
    }
}
