/*
 * Lets the adapter give voice rows its seek listener and the shared playback-state map.
 */
package app.chat.adapter

import androidx.lifecycle.LiveData
import app.chat.audio.PlaybackState

/** A voice row: it reports seeks, and shows the playback state kept for its message id. */
interface ChatItemBinder {
    var seekListener: VoiceProgressListener?
    var playbackStates: LiveData<Map<String, PlaybackState>>?
}
