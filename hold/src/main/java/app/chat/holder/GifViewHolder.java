package app.chat.holder;

import android.content.Context;
import android.view.View;

import com.giphy.sdk.ui.views.GifView;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import listener.ItemClickListener;

import app.chat.view.BaseMessageViewHolder;

/**
 * Shows a GIF from the message content; a long press is reported to the item listener.
 */
public final class GifViewHolder extends BaseMessageViewHolder {
    private GifView gifView;

    public GifViewHolder(Context context, View view) {
        super(context, view);
        View findViewById = view.findViewById(R.id.gifView);
        this.gifView = (GifView) findViewById;
    }

    /**
     * Always returns true, so the long press is consumed even when no listener is set. The
     * listener gets the whole item view, not the GIF view.
     */
    private static final boolean onGifLongClick(GifViewHolder gifViewHolder, Message messageModel, View view) {
        ItemClickListener listener = gifViewHolder.getListener();
        if (listener == null) {
            return true;
        }
        listener.onItemLongClick(gifViewHolder.t(), gifViewHolder.itemView, messageModel);
        return true;
    }

    @Override
    public void bind(final Message messageModel, User user) {
        super.bind(messageModel, user);
        this.gifView.setOnLongClickListener(view -> onGifLongClick(this, messageModel, view));
        // Loading happens only when content is present.
        if (messageModel.getContent() != null) {
            GifView gifView2 = this.gifView;
            String content = messageModel.getContent();
            GifView.D(gifView2, content, null, null, null, 14, null);
        }
        this.gifView.setBackgroundVisible(false);
    }
}
