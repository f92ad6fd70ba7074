/*
 * Shows a text message by decrypting its content with ContentCipher, keyed by the message id. If
 * decryption throws for any reason, the raw content is shown as stored.
 */
package app.chat.holder;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;
import com.vanniktech.emoji.EmojiTextView;

import app.chat.ContentCipher;
import app.chat.view.GroupChatMessageViewHolder;

public final class TextMessageHolder extends GroupChatMessageViewHolder {

    private EmojiTextView textView;

    public TextMessageHolder(Context context, View itemView) {
        super(context, itemView);

        textView = itemView.findViewById(R.id.tv_message_content);

    }


    @Override
    public void bind(Message message, User user) {
        Log.i("message:",message.toMap().toString());
        super.bind(message, user);

        // Catching every exception means content that fails to decrypt still shows up rather than
        // leaving the view blank.
        try {
            String plain = ContentCipher.decrypt(message.getMessageIdValue(), message.getContent());
            textView.setText(plain);

        } catch (Exception e) {
            textView.setText(message.getContent());

        }

    }
}
