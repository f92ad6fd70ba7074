/*
 * Lists chats from ChatRepository in a RecyclerView through ChatsAdapter, and is that adapter's
 * listener for taps, long presses, photo taps and row binding. Filter text comes from the
 * activity-scoped MainViewModel, which it shares with the home screen. Typing states come from
 * live Realtime Database listeners, whose references and listeners are kept in two parallel lists
 * and removed in onDestroyView. Selection runs through an ActionMode that the host activity
 * starts. actionMode is non-null exactly while that mode lasts, and taps and long presses then
 * toggle chats instead of opening them.
 */
package app.chats;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.info.mymessenger.activities.ProfilePhotoDialog;
import com.info.mymessenger.activities.main.messaging.ChatActivity;
import com.info.mymessenger.model.realms.Chat;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import java.util.ArrayList;

import app.chat.ChatRepository;
import app.chat.DatabasePaths;
import app.main.MainViewModel;
import app.status.AuthSession;
import callbacks.SelectionHost;
import factory.ViewModelFactory;
import fragments.BaseAdFragment;

/**
 * The one-to-one chats, or with argument "isGroup" the group chats, newest first: the home
 * screen's search filters them, a tap opens the chat, a long press starts selecting chats to
 * delete. Rows show what the other side is doing (typingStat).
 */
public class ChatListFragment extends BaseAdFragment implements ChatsAdapter.ChatActionListener {
    private ChatsAdapter adapter;
    private ThumbPrefetcher thumbPrefetcher;
    private ActionMode actionMode;
    /**
     * Index i here pairs with index i of typingListeners; watchTyping adds to both together, so
     * onDestroyView can detach each listener from its own reference.
     */
    private final ArrayList<DatabaseReference> typingRefs = new ArrayList<>();
    private final ArrayList<ValueEventListener> typingListeners = new ArrayList<>();

    @Override
    public boolean shouldLoadAd() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments() throws when the fragment was created without arguments; a missing
        // "isGroup" reads as false, which gives the one-to-one list.
        boolean isGroup = requireArguments().getBoolean("isGroup");
        ChatRepository repository = ChatRepository.getInstance();
        adapter = new ChatsAdapter(isGroup ? repository.groupChats() : repository.individualChats(), true, requireContext(), this);
        RecyclerView list = view.findViewById(R.id.chatsList);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        // Scoped to this fragment, so the prefetcher outlives a view recreation such as a rotation
        // and is cleared only with the fragment itself.
        thumbPrefetcher = new ViewModelProvider(this).get(ThumbPrefetcher.class);
        // This is the activity's own MainViewModel, so every status text it posts re-filters the
        // adapter; observing with the view's lifecycle stops delivery once the view is gone.
        new ViewModelProvider(requireActivity(), new ViewModelFactory(requireActivity().getApplication()))
                .get(MainViewModel.class).getStatusText().observe(getViewLifecycleOwner(), adapter::filter);
        if (isGroup) {
            // One listener per group chat in the repository at this point, each on
            // typingStat/{chatId}; all one-to-one chats share a single listener on the user's own
            // node.
            for (Chat chat : repository.groupChats()) watchTyping(DatabasePaths.typingStat.child(chat.getChatId()), chat.getChatId());
        } else {
            watchTyping(DatabasePaths.typingStat.child(AuthSession.getUid()), null);
        }
    }

    /**
     * typingStat/{chat}/{uid} holds what a user is doing in a chat: the user's own node lists the
     * one-to-one chats by the other's uid; a group's node lists its members (chatId given).
     */
    private void watchTyping(DatabaseReference ref, @Nullable String chatId) {
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The whole node arrives on each change, so the group state is rebuilt from zero
                // every time. Members at 1 and 2 give 2, and a node with no other member's value
                // gives 0, which clears the row.
                int groupState = 0;
                for (DataSnapshot child : snapshot.getChildren()) {
                    Integer state = child.getValue(Integer.class);
                    // Absent values and the user's own entry are skipped, so the user never sees
                    // their own typing on the list.
                    if (state == null || child.getKey().equals(AuthSession.getUid())) continue;
                    // In the user's own node each key is the other user's uid, used directly as
                    // that row's chat id.
                    if (chatId == null) adapter.setTypingStatus(child.getKey(), state);
                    else groupState = Math.max(groupState, state);
                }
                if (chatId != null) adapter.setTypingStatus(chatId, groupState);
            }

            // A cancelled listener leaves the last shown states as they were.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };
        // The listener fires once with the current value, then again on every change until it is
        // removed.
        ref.addValueEventListener(listener);
        typingRefs.add(ref);
        typingListeners.add(listener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches every listener so database callbacks stop reaching the adapter of a destroyed
        // view, then calls the adapter's clearDisposables.
        for (int i = 0; i < typingRefs.size(); i++) typingRefs.get(i).removeEventListener(typingListeners.get(i));
        adapter.clearDisposables();
    }

    @Override
    public void onItemClick(Chat chat, View view) {
        // During selection a tap toggles the chat instead of opening it; otherwise ChatActivity
        // receives the chat id as its "uid" extra.
        if (actionMode != null) {
            toggle(chat, view);
        } else {
            startActivity(new Intent(requireContext(), ChatActivity.class).putExtra("uid", chat.getChatId()));
        }
    }

    @Override
    public void onItemLongClick(Chat chat, View view) {
        // A long press starts selection only when none is running and the host activity implements
        // SelectionHost; otherwise nothing starts.
        if (actionMode == null && getActivity() instanceof SelectionHost) {
            ((SelectionHost) getActivity()).startSelectionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    actionMode = mode;
                    mode.getMenuInflater().inflate(R.menu.menu_selection, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false tells the framework the menu was not changed.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Any menu item deletes the whole selection. The loop walks a copy of
                    // selectedItems, so changes to the adapter's collection during deleteChat
                    // can't disturb the iteration.
                    for (Chat selected : new ArrayList<>(adapter.selectedItems)) {
                        ChatRepository.getInstance().deleteChat(selected.getChatId());
                    }
                    // Finishing the mode runs onDestroyActionMode, which clears both the selection
                    // and actionMode.
                    mode.finish();
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    actionMode = null;
                    adapter.clearSelection();
                }
            });
        }
        // Selects only if the host created the mode, and so set actionMode, before returning; the
        // pressed chat then becomes the first one selected. A long press during selection toggles
        // the chat just as a tap does.
        if (actionMode != null) toggle(chat, view);
    }

    /** Selects the chat or deselects it; the selection ends with its last chat. */
    private void toggle(Chat chat, View view) {
        // With two chats selected, deselecting one sets the title to "1"; deselecting the last one
        // finishes the mode.
        if (adapter.selectedItems.contains(chat)) adapter.deselectItem(view, chat);
        else adapter.selectItem(view, chat);
        if (adapter.selectedItems.isEmpty()) actionMode.finish();
        else actionMode.setTitle(String.valueOf(adapter.selectedItems.size()));
    }

    @Override
    public void onUserPhotoClick(User user) {
        // Photo taps on a row without a user do nothing.
        if (user != null) startActivity(new Intent(requireContext(), ProfilePhotoDialog.class).putExtra("uid", user.getUid()));
    }

    @Override
    public void onItemBound(int position, Chat chat) {
        // Runs on every bind with the row's position; a chat without a user skips the prefetch.
        if (chat.getUser() != null) thumbPrefetcher.downloadThumbIfNeeded(position, chat.getUser());
    }
}
