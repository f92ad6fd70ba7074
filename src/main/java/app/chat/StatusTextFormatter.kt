/*
 * Picks the label and icon used where a status is quoted: a status's own text when it has some,
 * otherwise the video string for type 2 and the photo string for anything else.
 */
package app.chat

import com.info.mymessenger.model.realms.Status
import com.info.mymessenger.utils.MyApp
import com.my_messenger.R

/** How a status is named where it is quoted. */
object StatusTextFormatter {
    /** A text status's text, else "Photo" or "Video". */
    fun getStatusText(status: Status): String = status.textStatus?.text
        ?: MyApp.getContext().getString(if (status.type == 2) R.string.video else R.string.photo)

    /** The icon of a status type, or -1 for none (text). */
    fun getStatusIcon(type: Int): Int = when (type) {
        1 -> R.drawable.ic_photo
        2 -> R.drawable.ic_videocam
        else -> -1
    }
}
