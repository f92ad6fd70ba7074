/*
 * One callback, carrying the dragged voice row's message with its new seek position.
 */
package app.chat.adapter;

import com.info.mymessenger.model.realms.Message;

/** The user dragged a voice row's seek bar to progress (of max). */
public interface VoiceProgressListener {
    void onSeekChanged(Message message, int progress, int max);
}
