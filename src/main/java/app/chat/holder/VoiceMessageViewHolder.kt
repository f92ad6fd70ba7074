/*
 * Binds a voice message row of a chat list: the sender's thumbnail, stored duration, seen icon and
 * play button, with progress pushed from a shared LiveData map keyed by message id. Callers assign
 * playbackStates and seekListener before bind. Each bind unhooks the observer of the row's
 * previous message and hooks one up for the new message. Play taps reach the inherited listener,
 * and seek drags made by the user reach seekListener.
 */
package app.chat.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.info.mymessenger.model.realms.Message
import com.info.mymessenger.model.realms.User
import com.my_messenger.R
import de.hdodenhof.circleimageview.CircleImageView
import app.chat.MediaIcons
import app.chat.UserListUtils
import app.chat.adapter.ChatItemBinder
import app.chat.adapter.VoiceProgressListener
import app.chat.audio.PlaybackState
import app.chat.view.GroupChatMessageViewHolder
import app.ui.ViewUtils

class VoiceMessageViewHolder(
    context: Context, itemView: View
) : GroupChatMessageViewHolder(context, itemView), ChatItemBinder {

    val playButton: ImageView = itemView.findViewById(R.id.voice_play_btn)
    val seekBar: SeekBar = itemView.findViewById(R.id.voice_seekbar)
    private val circleImage: CircleImageView = itemView.findViewById(R.id.voice_circle_img)
    val durationText: TextView = itemView.findViewById(R.id.tv_duration)
    private val statusImage: ImageView = itemView.findViewById(R.id.voice_message_stat)

    override var seekListener: VoiceProgressListener? = null

    /**
     * Must be assigned before bind; when it is null the row shows only the stored duration and
     * zero progress.
     */
    override var playbackStates: LiveData<Map<String, PlaybackState>>? = null

    /**
     * Held so a rebind can unregister the previous message's observer.
     */
    private var statesObserver: Observer<Map<String, PlaybackState>>? = null

    // In groups the sender's thumbnail is looked up among the group's contacts.
    private fun loadThumb(group: User, senderId: String, imageView: ImageView) {
        // A non-group chat, or a group without a user list, uses the chat user itself as the
        // sender.
        val members = if (group.isGroupBool) group.group?.users else null
        val user = if (members != null) UserListUtils.findUserByUid(senderId, members) else group
        // No matching user or no thumbnail: the view is cleared.
        if (user == null || user.thumbImg == null) {
            Glide.with(getContext()).clear(imageView)
            return
        }
        Glide.with(getContext()).load(user.thumbImg).into(imageView)
    }

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        // Resets state left over from the row's previous message before the observer can apply
        // this one's.
        seekBar.progress = 0
        playButton.setImageResource(MediaIcons.getPlayIcon(false))
        loadThumb(user, message.fromIdValue, circleImage)
        durationText.text = message.mediaDurationValue
        statusImage.setImageResource(MediaIcons.getStatusIcon(message.isVoiceMessageSeen))
        // Play is off (dimmed) until the file's transfer is done (downloadStatus 2).
        ViewUtils.setEnabledState(playButton, message.downloadStatus != 2, true)

        // No lifecycle owner means no live progress updates.
        // The observer of the row's earlier message is removed first.
        statesObserver?.let { playbackStates?.removeObserver(it) }
        val owner = getLifecycleOwner()
        val states = playbackStates
        if (owner != null && states != null) {
            // Reacts only to this message's id. A progress or max of -1, or a null duration,
            // leaves that view as it is. Example: state {progress -1, max 120} sets only the bar's
            // max to 120.
            statesObserver = Observer<Map<String, PlaybackState>> { map ->
                if (map.containsKey(message.messageIdValue)) {
                    val data = map[message.messageIdValue]
                    data?.let { playbackState ->
                        if (playbackState.durationText != null) durationText.text = playbackState.durationText
                        if (playbackState.progress != -1) seekBar.progress = playbackState.progress
                        if (playbackState.max != -1) seekBar.max = playbackState.max
                        playButton.setImageResource(MediaIcons.getPlayIcon(playbackState.isPlaying))
                    }
                } else {
                    // Without a state entry the stored duration is shown again; progress and icon
                    // are not touched here.
                    durationText.text = message.mediaDurationValue
                }
            }
            states.observe(owner, statesObserver!!)
        }

        playButton.setOnClickListener { listener?.onItemClick(adapterPosition, itemView, message) }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user are forwarded, with the current max so the listener can
                // scale the position.
                if (fromUser) seekListener?.onSeekChanged(message, progress, seekBar.max)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }
}
