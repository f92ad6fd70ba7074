/*
 * Shows a text message. bind tries to decrypt the content with the message id through
 * ContentCipher and shows the stored content unchanged if that throws.
 */
package app.chat.holder;

import android.content.Context;
import android.view.View;

import app.chat.ContentCipher;

import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.EmojiUtils;

import app.chat.view.ChatMessageViewHolder;

public final class TextViewHolder extends ChatMessageViewHolder {

    private EmojiTextView contentText;

    public TextViewHolder(Context context, View view) {
        super(context, view);
        this.contentText = view.findViewById(R.id.tv_message_content);
    }

    @Override
    public void bind(Message messageModel, User user) {
        super.bind(messageModel, user);
        EmojiUtils.isOnlyEmojis(messageModel.getContent());
        try {
            String decrypted = ContentCipher.decrypt(messageModel.getMessageIdValue(), messageModel.getContent());
            this.contentText.setText(decrypted);
        } catch (Exception e) {
            this.contentText.setText(messageModel.getContent());
        }
    }
}
