/*
 * Loads a chat image into the row with Glide. A local file is used when the message has a path and
 * that file exists on disk; otherwise the message's thumbnail value is loaded. Only the local-file
 * case sets the view's transition name to the message id. Any error Glide throws is printed and
 * the row is left as it was.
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

import app.chat.view.GroupChatMessageViewHolder;

public final class ImageMessageHolder extends GroupChatMessageViewHolder {

    private ImageView imageView;

    public ImageMessageHolder(Context context, View itemView) {
        super(context, itemView);

        imageView = itemView.findViewById(R.id.img_msg);

    }

    @Override
    public void bind(Message message, User user) {
        super.bind(message, user);

        if (message.getLocalPath() != null) {

            //  check if file exists
            File file = new File(message.getLocalPath());

            // The stored path may no longer point to a file, and in that case the thumbnail is
            // loaded instead.
            if (file.exists())
            {
                // Glide.with throws IllegalArgumentException for a destroyed activity context; the
                // row then simply gets no image.
                try {
                    Glide.with(getContext())
                            .load(Uri.fromFile(new File(message.getLocalPath())))
                            .into(imageView);
                } catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }

               // The message id serves as the shared-element transition name for the image.
               ViewCompat.setTransitionName(imageView, message.getMessageIdValue());

            } else
            {
                try
                {
                    Glide.with(getContext())
                            .load(message.getThumbValue())
                            .into(imageView);

                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        } else
        {
            // With no local path at all, only the thumbnail can be shown.
            try
            {
                Glide.with(getContext())
                        .load(message.getThumbValue())
                        .into(imageView);

            } catch (Exception ex)
            {
                ex.printStackTrace();
            }


        }

    }

}
