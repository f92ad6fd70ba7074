/*
 * Shows an image message through Glide. It loads the locally saved file when the message has a
 * local path and that file exists. Otherwise it loads the thumbnail value.
 */
package app.chat.holder;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import java.io.File;

import app.chat.view.ChatMessageViewHolder;

public final class ImageViewHolder extends ChatMessageViewHolder {

    private ImageView imageView;

    public ImageViewHolder(Context context, View view) {
        super(context, view);
        this.imageView = view.findViewById(R.id.img_msg);
    }

    @Override
    public void bind(Message messageModel, User user) {
        super.bind(messageModel, user);
        // Holds the exception from either thumbnail branch so both reach the single
        // printStackTrace at the end; each branch that loads without error returns before that
        // point.
        Exception e;
        if (messageModel.getLocalPath() == null) {
            try {
                Glide.with(getContext()).load(messageModel.getThumbValue()).into(this.imageView);
                return;
            } catch (Exception e1) {
                e = e1;
            }
        } else if (new File(messageModel.getLocalPath()).exists()) {
            try {
                Glide.with(getContext()).load(Uri.fromFile(new File(messageModel.getLocalPath()))).into(this.imageView);
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            }
            ViewCompat.setTransitionName(this.imageView, messageModel.getMessageIdValue());
            return;
        } else {
            try {
                Glide.with(getContext()).load(messageModel.getThumbValue()).into(this.imageView);
                return;
            } catch (Exception e3) {
                e = e3;
            }
        }
        e.printStackTrace();
    }
}
