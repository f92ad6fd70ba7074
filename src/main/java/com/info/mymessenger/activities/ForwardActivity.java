/*
 * Shows the active groups and users through an adapter that is given this activity and the
 * selectedUsers list itself. The public methods only touch the selection bar and its names text.
 * The forward button walks every id in the "messageIds" extra. For each selected recipient it
 * makes one forwarded copy, hands ServiceStarter that copy's new message id with the recipient's
 * uid, and then closes the activity.
 */
package com.info.mymessenger.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import java.util.ArrayList;
import java.util.List;

import app.chat.ChatRepository;
import app.chat.MessageFactory;
import app.chat.ServiceStarter;
import app.home.ForwardContactsAdapter;

/**
 * Forwards the messages "messageIds" to the contacts and groups picked from the list: each one
 * gets a forwarded copy of each message, queued for sending.
 */
public class ForwardActivity extends AppCompatActivity {
    /**
     * Passed to the adapter by reference, so the picks made in the list are exactly what forward()
     * reads. It is final so that shared reference never changes.
     */
    private final List<User> selectedUsers = new ArrayList<>();
    private View selectionBar;
    private TextView selectedNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        setTitle(R.string.forward);
        selectionBar = findViewById(R.id.selection_bar);
        selectedNames = findViewById(R.id.tv_selected_names);
        RecyclerView list = findViewById(R.id.rv_forward);
        list.setLayoutManager(new LinearLayoutManager(this));
        // An (empty) exclusion list turns on the adapter's check: a contact on an old version
        // can't be picked.
        list.setAdapter(new ForwardContactsAdapter(ChatRepository.getInstance().queryActiveGroupsAndUsers(),
                selectedUsers, new ArrayList<>(), false, true, this, null));
        findViewById(R.id.btn_forward).setOnClickListener(v -> forward());
    }

    /**
     * Rebuilds the whole text from selectedUsers on each call. For example, picks named "A" and
     * "B" give "A, B", and an empty selection gives an empty string.
     */
    public void updateSelectedNames() {
        List<String> names = new ArrayList<>();
        for (User user : selectedUsers) names.add(user.getProperUserName());
        selectedNames.setText(String.join(", ", names));
    }

    public void showSelectionBar() {
        selectionBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the bar. selectedUsers and the names text keep their contents.
     */
    public void clearSelection() {
        selectionBar.setVisibility(View.GONE);
    }

    private void forward() {
        // Messages form the outer loop and recipients the inner one, so the send requests follow
        // the order of the extra, message by message.
        for (String messageId : getIntent().getStringArrayExtra("messageIds")) {
            Message message = ChatRepository.getInstance().findMessage(messageId);
            // An id with no stored message is skipped, and the remaining ids are still forwarded.
            if (message == null) continue;
            for (User user : selectedUsers) {
                // MessageFactory.forward builds the copy for this recipient. Only its message id
                // and the recipient's uid go to ServiceStarter.
                ServiceStarter.requestNetwork(this, MessageFactory.forward(message, user).getMessageIdValue(), user.getUid());
            }
        }
        // Closes even when nothing was selected, in which case nothing was forwarded.
        finish();
    }
}
