/*
 * Receivers match on the two subclasses; ActivityResult carries the picker's request and result
 * codes and its non-null Intent.
 */
package app.events

import android.content.Intent

/** What the home screen tells its status tab: statuses were fetched, or a picker returned. */
sealed class StatusEvent {
    class Refresh : StatusEvent()

    class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent) : StatusEvent()
}
