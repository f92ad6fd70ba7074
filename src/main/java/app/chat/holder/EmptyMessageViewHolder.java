package app.chat.holder;

import android.content.Context;
import android.view.View;

import app.chat.view.ChatMessageViewHolder;

/**
 * Adds no views or binding of its own; everything comes from ChatMessageViewHolder.
 */
public final class EmptyMessageViewHolder extends ChatMessageViewHolder {
    public EmptyMessageViewHolder(Context context, View view) {
        super(context, view);
    }
}
