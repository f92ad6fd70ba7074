/*
 * Adds no views or binding; all its behaviour comes from GroupChatMessageViewHolder.
 */
package app.chat.holder;

import android.content.Context;
import android.view.View;

import app.chat.view.GroupChatMessageViewHolder;

public final class UnknownMessageViewHolder extends GroupChatMessageViewHolder {

    public UnknownMessageViewHolder(Context context, View view) {
        super(context, view);
    }
}
