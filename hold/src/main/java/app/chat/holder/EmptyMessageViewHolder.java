package app.chat.holder;

import android.content.Context;
import android.view.View;

import app.chat.view.BaseMessageViewHolder;

/**
 * Adds no views or binding of its own; everything comes from BaseMessageViewHolder.
 */
public final class EmptyMessageViewHolder extends BaseMessageViewHolder {
    public EmptyMessageViewHolder(Context context, View view) {
        super(context, view);
    }
}
