/*
 * Shows a video message as a thumbnail loaded through Glide, a duration label and a play button.
 * Taps on the play button go to the item listener from ChatMessageViewHolder, together with the
 * row's adapter position, the item view and the message.
 */
package app.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import app.chat.listener.ItemClickListener;

import app.chat.view.ChatMessageViewHolder;

public final class VideoViewHolder extends ChatMessageViewHolder {

    private final ImageView thumbnail;
    private final ImageButton playButton;
    private final TextView durationText;

    public VideoViewHolder(Context context, View view) {
        super(context, view);
        this.thumbnail = view.findViewById(R.id.thumb_img);
        this.playButton = view.findViewById(R.id.btn_play_video);
        this.durationText = view.findViewById(R.id.tv_media_duration);
    }

    /**
     * A tap while no listener is set is dropped.
     */
    private static final void onPlayButtonClick(VideoViewHolder videoViewHolder, Message messageModel, View view) {
        ItemClickListener listener = videoViewHolder.getListener();
        if (listener != null) {
            listener.onItemClick(videoViewHolder.getAdapterPosition(), videoViewHolder.itemView, messageModel);
        }
    }

    @Override
    public void bind(final Message messageModel, User user) {
        super.bind(messageModel, user);
        // The duration shows only when the download status is exactly 2; any other status hides
        // the label, so a recycled row never keeps an earlier duration.
        if (messageModel.getDownloadStatus() != 2) {
            this.durationText.setVisibility(View.GONE);
        } else {
            this.durationText.setVisibility(View.VISIBLE);
            this.durationText.setText(messageModel.getMediaDurationValue());
        }
        Glide.with(getContext()).load(messageModel.getVideoThumbValue()).into(this.thumbnail);
        // If the layout has no play-button view, findViewById returned null and no tap is wired.
        if (this.playButton != null) {
            this.playButton.setOnClickListener(view -> onPlayButtonClick(this, messageModel, view));
        }
    }
}
