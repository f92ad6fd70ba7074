/*
 * Loads the non-blocked contacts once and shows their names in a multiple-choice list in the same
 * order, so a checked row position is also an index into contacts. The create button gathers the
 * trimmed name and the checked contacts, takes one new key from groupsRef as the id, and branches.
 * A broadcast list is saved only in the local repository, and the screen closes at once. A group
 * is written to the server first, and the screen closes only after GroupRepository has fetched and
 * created it. disposables holds that fetch so onDestroy can end it.
 */
package com.info.mymessenger.activities;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.info.mymessenger.model.realms.ReadReceipt;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chat.ChatRepository;
import app.chat.DatabasePaths;
import app.constants.DBConstants;
import app.status.AuthSession;
import app.status.GroupRepository;
import io.reactivex.disposables.CompositeDisposable;
import io.realm.RealmList;

/**
 * A new group (on the server, where each member finds it in their new-groups queue, and here) or,
 * with extra "isBroadcast", a new broadcast list (here): its name and members picked from the
 * contacts. Both then show in the chat lists.
 */
public class NewGroupActivity extends AppCompatActivity {
    /**
     * Cleared in onDestroy, so a fetch that ends after the screen is gone no longer calls finish
     * or shows a toast.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private List<User> contacts;
    private ListView membersList;
    private EditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isBroadcast = getIntent().getBooleanExtra("isBroadcast", false);
        setContentView(R.layout.activity_new_group);
        setTitle(isBroadcast ? R.string.new_broadcast : R.string.new_group);
        nameInput = findViewById(R.id.groupName);
        membersList = findViewById(R.id.membersList);
        contacts = ChatRepository.getInstance().nonBlockedContacts();
        List<String> names = new ArrayList<>();
        for (User contact : contacts) names.add(contact.getProperUserName());
        membersList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        findViewById(R.id.createButton).setOnClickListener(v -> create(isBroadcast));
    }

    private void create(boolean isBroadcast) {
        String name = nameInput.getText().toString().trim();
        List<User> members = new ArrayList<>();
        SparseBooleanArray checked = membersList.getCheckedItemPositions();
        // Positions never checked are absent from the SparseBooleanArray, and get returns false
        // for them.
        for (int i = 0; i < contacts.size(); i++) if (checked.get(i)) members.add(contacts.get(i));
        // A whitespace-only name counts as empty after the trim. The screen stays open with a
        // toast.
        if (name.isEmpty() || members.isEmpty()) {
            Toast.makeText(this, R.string.name_and_members_needed, Toast.LENGTH_SHORT).show();
            return;
        }
        String id = DatabasePaths.groupsRef.push().getKey();
        if (isBroadcast) {
            createBroadcast(id, name, members);
            // The broadcast list is fully saved when createBroadcast returns, so the screen closes
            // right away. A group closes later, in its callback.
            finish();
        } else {
            createGroup(id, name, members);
        }
    }

    /** A broadcast list is a user whose receipt record (broadcastId = its uid) holds the recipients. */
    private void createBroadcast(String id, String name, List<User> members) {
        ChatRepository repository = ChatRepository.getInstance();
        User broadcast = new User();
        // The broadcast list is stored as a User flagged as broadcast and as stored in contacts,
        // under the new id.
        broadcast.setUid(id);
        broadcast.setUserName(name);
        broadcast.setBroadcastBool(true);
        broadcast.setStoredInContacts(true);
        repository.saveObject(broadcast);
        ReadReceipt receipt = new ReadReceipt();
        receipt.setContent(id);
        receipt.setTitle(name);
        // The recipients are the picked contacts, copied into a RealmList for the receipt record.
        receipt.setUsers(new RealmList<>(members.toArray(new User[0])));
        receipt.setTimestamp(System.currentTimeMillis());
        repository.saveObject(receipt);
        // The chat is added from the record looked up by id after saving, not from the object
        // built above.
        repository.addUserChat(repository.findUser(id));
    }

    /** groups/{id}/info and /members (the user as admin), then each member's newGroups entry. */
    private void createGroup(String id, String name, List<User> members) {
        Map<String, Object> info = new HashMap<>();
        info.put("name", name);
        // A new group starts with an empty thumbImg and with posting open to all members.
        info.put("thumbImg", "");
        info.put("onlyAdminsCanPost", false);
        Map<String, Object> admins = new HashMap<>();
        // The creator's uid maps to true and each picked member to false. For example, the creator
        // plus two picks give three entries, one of them true.
        admins.put(AuthSession.getUid(), true);
        for (User member : members) admins.put(member.getUid(), false);
        Map<String, Object> group = new HashMap<>();
        group.put("info", info);
        group.put("members", admins);
        // One setValue writes info and members together under groups/{id}.
        DatabasePaths.groupsRef.child(id).setValue(group).addOnCompleteListener(task -> {
            // On failure nothing more is written, and the screen stays open behind the toast.
            if (!task.isSuccessful()) {
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, Object> entry = new HashMap<>();
            entry.put(DBConstants.GROUP_ID, id);
            // Each member gets newGroups/{uid}/{id} holding the group id. These writes are made
            // without waiting for their results, and the creator gets no entry here.
            for (User member : members) DatabasePaths.newGroups.child(member.getUid()).child(id).setValue(entry);
            // Closes only once GroupRepository has fetched and created the group. A failure shows
            // a toast and leaves the screen open.
            disposables.add(new GroupRepository().fetchAndCreateGroup(id).subscribe(user -> finish(),
                    error -> Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show()));
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes the pending fetch and keeps the container usable.
        disposables.clear();
    }
}
