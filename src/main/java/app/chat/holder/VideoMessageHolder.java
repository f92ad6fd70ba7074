/*
 * Shows a video message as a thumbnail with its duration and a play button. The thumbnail comes
 * from the message's thumb value when there is no local file at its path, and from the video thumb
 * value when there is one. The play button is visible only at download status 2, and taps on it go
 * to the base holder's listener.
 */
package app.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import app.chat.FileCopier;
import app.chat.view.GroupChatMessageViewHolder;

public final class VideoMessageHolder extends GroupChatMessageViewHolder {

    private final ImageView thumbView;
    private final ImageButton playButton;
    private final TextView durationView;

    public VideoMessageHolder(Context context, View itemView) {
        super(context, itemView);

        thumbView = itemView.findViewById(R.id.thumb_img);
        playButton = itemView.findViewById(R.id.btn_play_video);
        durationView = itemView.findViewById(R.id.tv_media_duration);

    }

    @Override
    public void bind(Message message, User user) {
        super.bind(message, user);

        durationView.setText(message.getMediaDurationValue());

        RequestManager requestManager;
        String thumbUrl;

        // A null path short-circuits before FileCopier.exists is called, so both a missing path
        // and a missing file take the first branch.
        if (message.getLocalPath() == null || !FileCopier.exists(message.getLocalPath())) {
            requestManager = Glide.with(getContext());
            thumbUrl = message.getThumbValue();
        } else {
            requestManager = Glide.with(getContext());
            thumbUrl = message.getVideoThumbValue();
        }

        requestManager.load(thumbUrl).into(thumbView);

        // At any status other than 2 the play button is hidden, so it cannot be tapped.
        playButton.setVisibility(message.getDownloadStatus() == 2 ?
                View.VISIBLE : View.GONE);

        if (playButton != null)
            playButton.setOnClickListener(v -> {

                if (getListener() != null) {
                    // The position is read at tap time, so it matches the row's place when it is
                    // tapped.
                    int position = getAdapterPosition();
                    getListener().onItemClick(position, itemView, message);
                }

            });

    }
}
