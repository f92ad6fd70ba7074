/*
 * Adds a sender avatar and name to the base chat row for group chats. After the base bind, a
 * non-group conversation, or a row with no name view, loads the conversation user's thumbnail.
 * Otherwise the sender is looked up among the group's members by sender id and supplies the avatar
 * and name shown.
 */
package app.chat.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import app.chat.UserListUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import kotlin.jvm.internal.Intrinsics;

public class GroupChatMessageViewHolder extends ChatMessageViewHolder {
    private TextView groupUsernameView;
    private CircleImageView userImageView;

    public GroupChatMessageViewHolder(Context context, View itemView) {
        super(context, itemView);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        this.groupUsernameView = itemView.findViewById(R.id.tv_username_group);
        View imageView = itemView.findViewById(R.id.userImage);
        // The avatar view is required: a missing id fails at construction through this check,
        // while the name view may be absent.
        Intrinsics.checkNotNullExpressionValue(imageView, "itemView.findViewById(R.id.userImage)");
        this.userImageView = (CircleImageView)imageView;
    }

    @Override
    public void bind(Message message, User user) {
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(user, "user");
        super.bind(message, user);
        if (!user.isGroupBool() || this.groupUsernameView == null) {
            Glide.with(this.getContext()).load(user.getThumbImg()).into(this.userImageView);
        } else {
            TextView usernameView = this.groupUsernameView;
            if (usernameView != null) {
                // This class only ever makes the name view visible; it never hides it.
                usernameView.setVisibility(View.VISIBLE);
            }

            // When the sender is not among the group users, the avatar is cleared and the sender's
            // phone number is shown instead of a name.
            User sender = UserListUtils.findUserByUid(message.getFromIdValue(), user.getGroup().getUsers());
            if (sender != null) {
                Glide.with(this.getContext()).load(sender.getThumbImg()).into(this.userImageView);
                String userName = sender.getProperUserName();
                // A sender with no user name shows the sender's phone number.
                if (userName != null) {
                    TextView nameView = this.groupUsernameView;
                    if (nameView != null) {
                        nameView.setText(userName);
                    }
                }
            } else {
                // Clearing the request stops any pending load and removes an avatar left over from
                // the view's earlier use.
                Glide.with(this.getContext()).clear(this.userImageView);
                usernameView = this.groupUsernameView;
                if (usernameView != null) {
                    usernameView.setText(message.getFromPhoneValue());
                }
            }
        }
    }
}
