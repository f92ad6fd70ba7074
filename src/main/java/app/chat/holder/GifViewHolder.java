/*
 * Shows a GIF message. bind loads the media whose id is the message content, hides the GifView
 * background, and passes long presses to the item listener from ChatMessageViewHolder with the
 * row's adapter position and the message.
 */
package app.chat.holder;

import android.content.Context;
import android.view.View;

import com.giphy.sdk.ui.views.GifView;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import app.chat.listener.ItemClickListener;

import app.chat.view.ChatMessageViewHolder;

public final class GifViewHolder extends ChatMessageViewHolder {
    private GifView gifView;

    public GifViewHolder(Context context, View view) {
        super(context, view);
        this.gifView = view.findViewById(R.id.gifView);
    }

    /**
     * Returns true whether or not a listener is set, so the long press is consumed either way.
     */
    private static final boolean onGifLongClick(GifViewHolder gifViewHolder, Message messageModel, View view) {
        ItemClickListener listener = gifViewHolder.getListener();
        if (listener == null) {
            return true;
        }
        listener.onItemLongClick(gifViewHolder.getAdapterPosition(), gifViewHolder.itemView, messageModel);
        return true;
    }

    @Override
    public void bind(final Message messageModel, User user) {
        super.bind(messageModel, user);
        this.gifView.setOnLongClickListener(view -> onGifLongClick(this, messageModel, view));
        // With null content no media id is set, and the view keeps whatever it showed before.
        if (messageModel.getContent() != null) {
            this.gifView.setMediaWithId(messageModel.getContent());
        }
        this.gifView.setBackgroundVisible(false);
    }
}
