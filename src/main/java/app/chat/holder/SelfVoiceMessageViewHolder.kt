/*
 * Binds a voice message row of a chat list: the sender thumbnail, stored duration, seen icon and
 * play button, plus live playback progress. The owner sets playbackStates and seekListener before
 * bind. Bind then registers one observer on the shared state map, keyed by message id, and swaps
 * it out whenever the recycled row gets another message. Play taps go to the inherited listener,
 * and only user drags on the seek bar go to seekListener.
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
import app.constants.MessageTypes
import app.chat.view.ChatMessageViewHolder
import app.ui.ViewUtils

class SelfVoiceMessageViewHolder(
    context: Context, itemView: View,
    private val myThumbImg: String
) : ChatMessageViewHolder(context, itemView), ChatItemBinder {

    val playButton: ImageView = itemView.findViewById(R.id.voice_play_btn)
    val seekBar: SeekBar = itemView.findViewById(R.id.voice_seekbar)
    private val circleImage: CircleImageView = itemView.findViewById(R.id.voice_circle_img)
    val durationText: TextView = itemView.findViewById(R.id.tv_duration)
    private val statusImage: ImageView = itemView.findViewById(R.id.voice_message_stat)

    /**
     * Receives seek positions the user drags to; set by the owner and may stay null.
     */
    override var seekListener: VoiceProgressListener? = null

    /**
     * Shared map of playback states by message id; if it is not set before bind, no progress is
     * observed for that bind.
     */
    override var playbackStates: LiveData<Map<String, PlaybackState>>? = null

    /**
     * The single observer this holder has registered, kept so the next bind can remove it.
     */
    private var statesObserver: Observer<Map<String, PlaybackState>>? = null

    // Outgoing messages show the own thumbnail; in groups the sender's thumbnail is looked up.
    private fun loadThumb(group: User, senderId: String, isOutgoing: Boolean, imageView: ImageView) {
        val request = if (isOutgoing) {
            Glide.with(getContext()).load(myThumbImg)
        } else {
            // Only a group chat with a user list is searched; otherwise the chat's own user stands
            // in as the sender.
            val members = if (group.isGroupBool) group.group?.users else null
            val user = if (members != null) UserListUtils.findUserByUid(senderId, members) else group
            // With no match or no thumbnail it returns before any Glide request is made for this
            // view.
            if (user == null || user.thumbImg == null) return
            Glide.with(getContext()).load(user.thumbImg)
        }
        request.into(imageView)
    }

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        // Recycled rows start at zero progress with the not-playing icon; the observer restores
        // them if this message has a state.
        seekBar.progress = 0
        playButton.setImageResource(MediaIcons.getPlayIcon(false))
        loadThumb(user, message.fromIdValue, MessageTypes.isSentType(message.type), circleImage)
        durationText.text = message.mediaDurationValue
        statusImage.setImageResource(MediaIcons.getStatusIcon(message.isVoiceMessageSeen))
        // Play is off (dimmed) until the file's transfer is done (downloadStatus 2).
        ViewUtils.setEnabledState(playButton, message.downloadStatus != 2, true)

        // Without a lifecycle owner no progress updates are observed.
        // The observer of the row's earlier message is removed first.
        statesObserver?.let { playbackStates?.removeObserver(it) }
        val owner = getLifecycleOwner()
        val states = playbackStates
        if (owner != null && states != null) {
            // Captures this bind's message; a progress or max of -1 and a null duration mean keep
            // the current value. Example: state {progress 40, max -1} moves the bar to 40 and
            // leaves its max.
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
                    // No entry for this message: only the duration text reverts to the stored
                    // value, while the bar and icon keep theirs.
                    durationText.text = message.mediaDurationValue
                }
            }
            // The subscription follows the owner's lifecycle, and LiveData delivers the current
            // map at once if the owner is active.
            states.observe(owner, statesObserver!!)
        }

        playButton.setOnClickListener { listener?.onItemClick(adapterPosition, itemView, message) }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser filters out the observer's own progress updates, so playback changes
                // are not echoed back as seeks.
                if (fromUser) seekListener?.onSeekChanged(message, progress, seekBar.max)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }
}
