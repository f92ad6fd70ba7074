/*
 * The adapter gets this activity and the chat's media list. selectMode is the state shared through
 * the public methods: switching it resets the title and rebuilds the options menu, so Delete
 * exists only while selecting. The delete dialog takes its choices from the adapter's selection.
 * After a delete, both the adapter's selection and select mode are cleared. Back does the same
 * clearing instead of leaving while selecting.
 */
package com.info.mymessenger.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import app.chat.ChatRepository;
import app.constants.MessageTypes;
import app.home.MediaGalleryAdapter;

/**
 * The photos and videos of the chat "uid" in a grid. A long press starts selecting; Delete removes
 * the selected ones for me, or for everyone when all of them are the user's own.
 */
public class MediaGalleryActivity extends AppCompatActivity {
    private User user;
    private MediaGalleryAdapter adapter;
    private boolean selectMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = ChatRepository.getInstance().findUser(getIntent().getStringExtra("uid"));
        // An unknown uid closes the activity before the layout is set, so adapter stays null.
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_media_gallery);
        setTitle(user.getProperUserName());
        RecyclerView grid = findViewById(R.id.gallery_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new MediaGalleryAdapter(this, ChatRepository.getInstance().queryMediaMessages(user.getUid()));
        grid.setAdapter(adapter);
    }

    /** The chat's user (Context's own getUser() is the device's user). */
    public User getChatUser() {
        return user;
    }

    public boolean isInSelectMode() {
        return selectMode;
    }

    public void startSelectMode() {
        selectMode = true;
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, which now adds Delete.
        invalidateOptionsMenu();
    }

    public void exitSelectMode() {
        selectMode = false;
        // Puts back the chat name that updateSelectedCount replaced with a number.
        setTitle(user.getProperUserName());
        invalidateOptionsMenu();
    }

    public void updateSelectedCount(int count) {
        // The title becomes just the count. For example, three selected items give "3".
        setTitle(String.valueOf(count));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item gets no id, and onOptionsItemSelected treats any item as Delete.
        if (selectMode) menu.add(R.string.delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean allMine = true;
        // allMine starts true, and any selected message that is not a sent type turns it false.
        // For example, two sent and one received give false, so only "delete for me" is offered.
        // An empty selection leaves it true.
        for (Message message : adapter.getSelectedItems()) allMine &= MessageTypes.isSentType(message.getType());
        String[] choices = {getString(R.string.delete_for_me), getString(R.string.delete_for_everyone)};
        new AlertDialog.Builder(this)
                .setItems(allMine ? choices : new String[]{choices[0]}, (dialog, which) -> {
                    // which is the tapped row's index, so 1 means for everyone. With the
                    // one-choice list only 0 can occur, so deleteSelected gets false.
                    adapter.deleteSelected(which == 1);
                    adapter.clearSelection();
                    exitSelectMode();
                })
                .show();
        return true;
    }

    @Override
    public void onBackPressed() {
        // While selecting, back clears the selection and stays on the screen.
        if (selectMode) {
            adapter.clearSelection();
            exitSelectMode();
        } else {
            super.onBackPressed();
        }
    }
}
