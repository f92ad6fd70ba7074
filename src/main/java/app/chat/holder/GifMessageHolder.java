/*
 * Shows a GIF message by passing its content, used as the media id, to a Giphy GifView, and
 * reports long presses to the base holder's listener.
 */
package app.chat.holder;

import android.content.Context;
import android.view.View;

import com.giphy.sdk.ui.views.GifView;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import app.chat.view.GroupChatMessageViewHolder;

public final class GifMessageHolder extends GroupChatMessageViewHolder {

    private GifView gifView;

    public GifMessageHolder(Context context, View itemView) {
        super(context, itemView);

        gifView = itemView.findViewById(R.id.gifView);

    }

    @Override
    public void bind(Message message, User user) {
        super.bind(message, user);

        gifView.setOnLongClickListener(v -> {

            if (getListener() != null) {
                int position = getAdapterPosition();
                getListener().onItemLongClick(position, itemView, message);

            }

            // Returning true marks the long press as consumed, even when no listener is set.
            return true;
        });

        if (message.getContent() != null)
            gifView.setMediaWithId(message.getContent());

        gifView.setBackgroundVisible(false);
    }

}
