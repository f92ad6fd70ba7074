/*
 * Shows a voice message and keeps it in step with playback. bind resets the seek bar and play icon
 * and shows the stored size and duration. When both a lifecycle owner and a playback-state
 * LiveData exist, bind observes a map from message id to PlaybackState, and
 * onPlaybackStatesChanged applies this message's entry to the row's views. The LiveData must be
 * set through setPlaybackStates before bind, which reads it. Seek-bar drags go to the seek
 * listener, and play taps go to the item listener.
 */
package app.chat.holder;

import ak.sh.ay.musicwave.MusicWave;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.chat.MediaIcons;

import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import java.util.Map;

import app.chat.adapter.ChatItemBinder;
import app.chat.adapter.VoiceProgressListener;
import app.chat.audio.PlaybackState;
import app.chat.listener.ItemClickListener;
import app.ui.ViewUtils;

import app.chat.view.GroupChatMessageViewHolder;

public final class VoiceViewHolder extends GroupChatMessageViewHolder implements ChatItemBinder {

    private VoiceProgressListener seekListener;
    private LiveData<Map<String, PlaybackState>> playbackStates;
    /**
     * The observer added by the last bind, kept so the next bind can remove it; without that, one
     * LiveData would keep updating this row for earlier messages.
     */
    private Observer<Map<String, PlaybackState>> statesObserver;
    private final MusicWave waveView;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView sizeText;
    private final TextView durationText;
    private final ImageView headsetIcon;

    public VoiceViewHolder(Context context, View view) {
        super(context, view);
        this.waveView = view.findViewById(R.id.wave_view);
        this.playButton = view.findViewById(R.id.voice_play_btn);
        this.seekBar = view.findViewById(R.id.voice_seekbar);
        this.sizeText = view.findViewById(R.id.tv_audio_size);
        this.durationText = view.findViewById(R.id.tv_duration);
        this.headsetIcon = view.findViewById(R.id.img_headset);
    }

    /**
     * With no entry for this message, the stored duration shows with the headset icon and no wave.
     * An entry that is null changes nothing. Inside an entry, -1 for progress or max and null for
     * duration text or wave data each leave that view as it was. For example, progress 40 with max
     * -1 moves the thumb but keeps the old max.
     */
    private static final void onPlaybackStatesChanged(Message messageModel, VoiceViewHolder voiceViewHolder, Map map) {
        if (map.containsKey(messageModel.getMessageIdValue())) {
            PlaybackState playbackState = (PlaybackState) map.get(messageModel.getMessageIdValue());
            if (playbackState != null) {
                if (playbackState.getDurationText() != null) {
                    voiceViewHolder.getDurationText().setText(playbackState.getDurationText());
                }
                if (playbackState.getProgress() != -1) {
                    voiceViewHolder.getSeekBar().setProgress(playbackState.getProgress());
                }
                if (playbackState.getMax() != -1) {
                    int max = playbackState.getMax();
                    voiceViewHolder.getSeekBar().setMax(max);
                }
                // While playing, the wave view takes the headset icon's place; when not playing,
                // it is the other way round.
                if (playbackState.isPlaying()) {
                    voiceViewHolder.getHeadsetIcon().setVisibility(View.GONE);
                    voiceViewHolder.getWaveView().setVisibility(View.VISIBLE);
                } else {
                    voiceViewHolder.getHeadsetIcon().setVisibility(View.VISIBLE);
                    voiceViewHolder.getWaveView().setVisibility(View.GONE);
                }
                if (playbackState.getWaveData() != null) {
                    voiceViewHolder.getWaveView().updateVisualizer(playbackState.getWaveData());
                }
                // The play icon always follows isPlaying for an entry that exists.
                voiceViewHolder.getPlayButton().setImageResource(MediaIcons.getPlayIcon(playbackState.isPlaying()));
                return;
            }
            return;
        }
        voiceViewHolder.getDurationText().setText(messageModel.getMediaDurationValue());
        voiceViewHolder.getHeadsetIcon().setVisibility(View.VISIBLE);
        voiceViewHolder.getWaveView().setVisibility(View.GONE);
    }

    private static final void onPlayButtonClick(VoiceViewHolder voiceViewHolder, Message messageModel, View view) {
        ItemClickListener listener = voiceViewHolder.getListener();
        if (listener != null) {
            listener.onItemClick(voiceViewHolder.getAdapterPosition(), voiceViewHolder.itemView, messageModel);
        }
    }

    public VoiceProgressListener getSeekListener() {
        return this.seekListener;
    }

    public LiveData<Map<String, PlaybackState>> getPlaybackStates() {
        return this.playbackStates;
    }

    public final ImageView getHeadsetIcon() {
        return this.headsetIcon;
    }

    public final ImageView getPlayButton() {
        return this.playButton;
    }

    public final SeekBar getSeekBar() {
        return this.seekBar;
    }

    public final TextView getDurationText() {
        return this.durationText;
    }

    public final MusicWave getWaveView() {
        return this.waveView;
    }

    @Override
    public void setSeekListener(VoiceProgressListener voiceProgressListener) {
        this.seekListener = voiceProgressListener;
    }

    @Override
    public void setPlaybackStates(LiveData<Map<String, PlaybackState>> liveData) {
        this.playbackStates = liveData;
    }

    @Override
    public void bind(final Message messageModel, User user) {
        super.bind(messageModel, user);
        // Clears progress and icon left from the row's earlier message; live values arrive only
        // through the observer.
        this.seekBar.setProgress(0);
        this.playButton.setImageResource(MediaIcons.getPlayIcon(false));
        // Any download status other than 2 shows the stored metadata as the size; status 2 hides
        // it.
        if (messageModel.getDownloadStatus() != 2) {
            this.sizeText.setVisibility(View.VISIBLE);
            this.sizeText.setText(messageModel.getMetadataValue());
        } else {
            this.sizeText.setVisibility(View.GONE);
        }
        this.durationText.setText(messageModel.getMediaDurationValue());
        // Uses the same status-2 test as the size label for the button's enabled state.
        ViewUtils.setEnabledState(this.playButton, messageModel.getDownloadStatus() != 2, true);
        // Observation needs both a lifecycle owner and a states LiveData; without either, the row
        // shows only the stored values. LiveData delivers its current value on observe while the
        // owner is active, so a playing message updates at once. The observer of the row's
        // earlier message is removed first.
        LifecycleOwner lifecycleOwner = getLifecycleOwner();
        if (lifecycleOwner != null) {
            LiveData<Map<String, PlaybackState>> states = getPlaybackStates();
            if (states != null) {
                if (statesObserver != null) states.removeObserver(statesObserver);
                // The lambda captures this bind's message, so each bind needs a fresh observer.
                statesObserver = map -> onPlaybackStatesChanged(messageModel, this, map);
                states.observe(lifecycleOwner, statesObserver);
            }
        }
        this.playButton.setOnClickListener(view -> onPlayButtonClick(this, messageModel, view));
        // Replaces the earlier listener, so drags always refer to the message bound now.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from bind and the observer also trigger this callback, but
                // with fromUser false, so they are ignored. Dragging to 30 on a bar whose max is
                // 120 sends (message, 30, 120).
                if (fromUser) {
                    VoiceProgressListener seekListener = VoiceViewHolder.this.getSeekListener();
                    if (seekListener != null) {
                        seekListener.onSeekChanged(messageModel, progress, seekBar.getMax());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
