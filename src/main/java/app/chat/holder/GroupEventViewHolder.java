package app.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatRepository;

import com.info.mymessenger.model.realms.Chat;
import com.info.mymessenger.model.realms.GroupEvent;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Date;
import java.util.UUID;

import app.status.AuthSession;

/**
 * Renders system lines in a chat: group events, cryptic-mode toggles and block or unblock notices.
 * It extends RecyclerView.ViewHolder directly, so it has none of the base message binding.
 */
public final class GroupEventViewHolder extends RecyclerView.ViewHolder {
    private final TextView groupEventText;
    private final CompositeDisposable disposables;

    private final AuthSession blockManager;

    public GroupEventViewHolder(Context context, View view) {
        super(view);
        this.groupEventText = view.findViewById(R.id.tv_group_event);
        this.disposables = new CompositeDisposable();
        this.blockManager = new AuthSession();
    }

    /**
     * Acts only when the notice text is "isBlocked" and the repository still marks the user as
     * blocked. Any other text, or a user already unblocked (or unknown), makes the click do
     * nothing. The request is added to getDisposables().
     */
    private static final void onUnblockClicked(Message messageModel, GroupEventViewHolder groupEventViewHolder, View view) {
        User user = ChatRepository.getInstance().findUser(messageModel.getToIdValue());
        if (messageModel.getContent().equals("isBlocked") && user != null && user.isBlocked()) {
            groupEventViewHolder.getDisposables().add(groupEventViewHolder.getBlockManager().updateBlockStatus(AuthSession.getUid(), messageModel.getToIdValue(), false).subscribe(() -> onUnblocked(user, messageModel), error -> onUnblockFailed(error)));
        }
    }

    /**
     * Runs after the unblock request succeeds. It clears the local block flag, then saves a new
     * "isNotBlocked" event with a random id, so the chat gains an unblock notice. The timestamp is
     * epoch milliseconds stored as a string.
     */
    private static final void onUnblocked(User user, Message messageModel) {
        ChatRepository.getInstance().setUserBlocked(user, false);
        Chat chat = ChatRepository.getInstance().findChat(messageModel.getToIdValue());
        Message notice = new Message();
        notice.setGroup(false);
        notice.setToId(messageModel.getToIdValue());
        notice.setChatId(chat.getChatId());
        notice.setMessageId(UUID.randomUUID().toString());
        notice.setContent("isNotBlocked");
        notice.setType(9999);
        notice.setTimestamp(String.valueOf(new Date().getTime()));
        ChatRepository.getInstance().saveObject(notice);
    }

    // An unblock failure is reported; the user stays blocked and can tap again.
    private static final void onUnblockFailed(Throwable error) {
        Toast.makeText(MyApp.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
    }

    public final void bindMessage(Message messageModel, User user) {
        // A recycled row keeps no tap from an earlier bind.
        this.groupEventText.setOnClickListener(null);
        // Group events need the group's members; a one-to-one notice (such as a block notice) in
        // a chat without a group takes the branches below.
        if (messageModel.isGroupChat() && user.getGroup() != null) {
            this.groupEventText.setText(GroupEvent.extractString(messageModel.getContent(), user.getGroup().getUsers()));
        } else if (messageModel.getType() == 9000 || messageModel.getType() == 1000) {
            // Only the exact content "true" reads as turned on; any other content reads as turned
            // off. The chat partner's name shows when the partner sent the toggle, "You" otherwise.
            boolean turnedOn = messageModel.getContent().equals("true");
            boolean byPartner = user.getUid().equals(messageModel.getFromIdValue());
            this.groupEventText.setText(turnedOn ? byPartner ? user.getProperUserName() + " had Cryptic mode is turned on" : "You had Cryptic mode is turned on" : byPartner ? user.getProperUserName() + " had Cryptic mode is turned off" : "You had Cryptic mode is turned off");
        } else {
            if (messageModel.getContent().equals("isBlocked")) {
                this.groupEventText.setText(MyApp.getContext().getString(R.string.blocked_text));
            } else if (messageModel.getContent().equals("isNotBlocked")) {
                this.groupEventText.setText(MyApp.getContext().getString(R.string.un_blocked_text));
            } else {
                this.groupEventText.setText(null);
            }
            // Set for every one-to-one event that is not a cryptic-mode toggle, whatever its text.
            // onUnblockClicked does the filtering.
            this.groupEventText.setOnClickListener(v -> onUnblockClicked(messageModel, this, v));
        }
    }

    public final CompositeDisposable getDisposables() {
        return this.disposables;
    }

    public final AuthSession getBlockManager() {
        return this.blockManager;
    }

}
