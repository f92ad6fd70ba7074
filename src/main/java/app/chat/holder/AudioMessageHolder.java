/*
 * Displays one audio message in a chat list and keeps it in step with playback. bind fills size,
 * duration and play icon from the message, then subscribes to a shared LiveData map of playback
 * states keyed by message id, so the row follows playback of its own message only. The adapter
 * must hand in the seek listener and the states LiveData through the ChatItemBinder setters before
 * bind, or seeking and live updates stay off. Play taps go to the base holder's item listener, and
 * user drags of the seek bar go to the seek listener together with the bar's maximum.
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

import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import java.util.Map;

import app.chat.adapter.ChatItemBinder;
import app.chat.adapter.VoiceProgressListener;
import app.chat.audio.PlaybackState;
import app.chat.MediaIcons;
import app.ui.ViewUtils;
import app.chat.view.ChatMessageViewHolder;

public final class AudioMessageHolder extends ChatMessageViewHolder implements
        ChatItemBinder {

    private MusicWave waveView;
    private ImageView playButton;
    private SeekBar seekBar;
    private final TextView sizeView;

    private TextView durationView;

    private ImageView headsetIcon;

    private VoiceProgressListener voiceListener;

    /**
     * Shared map from message id to playback state, set through setPlaybackStates; it stays null
     * until then, and bind then skips observing.
     */
    private LiveData<Map<String, PlaybackState>> stateLiveData;

    /**
     * Observer for the message currently bound, kept so the next bind can remove it; without that,
     * a recycled row would keep reacting to its earlier message.
     */
    private Observer<Map<String, PlaybackState>> stateObserver;

    public AudioMessageHolder(Context context, View itemView) {
        super(context, itemView);

        waveView = itemView.findViewById(R.id.wave_view);
        playButton = itemView.findViewById(R.id.voice_play_btn);
        seekBar = itemView.findViewById(R.id.voice_seekbar);
        sizeView = itemView.findViewById(R.id.tv_audio_size);
        durationView = itemView.findViewById(R.id.tv_duration);
        headsetIcon = itemView.findViewById(R.id.img_headset);

    }

    public VoiceProgressListener getSeekListener() {
        return voiceListener;
    }

    public LiveData<Map<String, PlaybackState>> getPlaybackStates() {
        return stateLiveData;
    }

    public final ImageView getHeadsetIcon() {
        return headsetIcon;
    }

    public final ImageView getPlayButton() {
        return playButton;
    }

    public final SeekBar getSeekBar() {
        return seekBar;
    }

    public final TextView getDurationView() {
        return durationView;
    }

    public final MusicWave getWaveView() {
        return waveView;
    }

    @Override
    public void setSeekListener(VoiceProgressListener listener) {
        this.voiceListener = listener;
    }

    @Override
    public void setPlaybackStates(LiveData<Map<String, PlaybackState>> stateLiveData) {
        this.stateLiveData = stateLiveData;
    }

    @Override
    public void bind(Message message, User user) {
        super.bind(message, user);

        // Reset progress and icon first, because a recycled holder may still show another
        // message's playback.
        seekBar.setProgress(0);
        playButton.setImageResource(MediaIcons.getPlayIcon(false));

        // The size text shows for every download status except 2; at status 2 it is hidden.
        if (message.getDownloadStatus() != 2)
        {
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(message.getMetadataValue());
        }
        else
            sizeView.setVisibility(View.GONE);

        durationView.setText(message.getMediaDurationValue());

        ViewUtils.setEnabledState(playButton, message.getDownloadStatus() != 2, true);

        LifecycleOwner lifecycleOwner = getLifecycleOwner();

        // Observing needs both a lifecycle owner and the states LiveData. Without either, the row
        // keeps only the message's own duration and never updates. The observer of the row's
        // earlier message is removed first.
        if (lifecycleOwner != null && getPlaybackStates() != null) {
           if (stateObserver != null)
               getPlaybackStates().removeObserver(stateObserver);
           // Only the entry for this message's id is applied; a null duration text or wave data,
           // or -1 for progress or max, leaves that part of the row unchanged.
           stateObserver = playbackStateMap -> {

               if (playbackStateMap.containsKey(message.getMessageIdValue()))
               {
                   PlaybackState state = playbackStateMap.get(message.getMessageIdValue());

                   // A key mapped to null is ignored, and the row keeps whatever it shows.
                   if (state == null)
                       return;

                   if (state.getDurationText() != null) {
                       durationView.setText(state.getDurationText());
                   }

                   if (state.getProgress() != -1) {
                       seekBar.setProgress(state.getProgress());
                   }

                   if (state.getMax() != -1) {
                       seekBar.setMax(state.getMax());
                   }

                   // While playing, the wave replaces the headset icon; otherwise the headset
                   // shows and the wave is hidden.
                   if (state.isPlaying())
                   {
                       headsetIcon.setVisibility(View.GONE);
                       waveView.setVisibility(View.VISIBLE);
                   }
                   else
                   {
                       headsetIcon.setVisibility(View.VISIBLE);
                       waveView.setVisibility(View.GONE);
                   }

                   // update the waveview
                   if (state.getWaveData() != null)
                       waveView.updateVisualizer(state.getWaveData());

                   playButton.setImageResource(MediaIcons.getPlayIcon(state.isPlaying()));
               }
               else
               {
                   // With no entry for this message, its stored duration comes back and the
                   // headset shows again.
                   durationView.setText(message.getMediaDurationValue());
                   headsetIcon.setVisibility(View.VISIBLE);
                   waveView.setVisibility(View.GONE);

               }

           };
           // LiveData removes this observer on its own once the lifecycle owner is destroyed.
           getPlaybackStates().observe(lifecycleOwner, stateObserver);
        }

        playButton.setOnClickListener(v -> {

            if (getListener() != null) {
                // The position is read at tap time rather than at bind, so it reflects later moves
                // in the list.
                int position = getAdapterPosition();
                getListener().onItemClick(position, itemView, message);
            }

        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are forwarded; the observer's own setProgress calls
                // arrive here with fromUser false and so never feed back into seeking.
                if (fromUser)
                    if (getSeekListener() != null)
                        getSeekListener().onSeekChanged(message, progress, seekBar.getMax());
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
