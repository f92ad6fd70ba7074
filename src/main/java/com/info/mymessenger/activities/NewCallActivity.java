/*
 * Lists the user's non-blocked contacts and starts a voice or video call through CallLauncher when
 * a contact's call button is tapped. onCreate builds the list from ChatRepository and builds the
 * launcher from the base activity's session and disposables. The search menu swaps in a fresh
 * ContactsAdapter on each query change and falls back to the full list when the query is empty or
 * the search is closed. isSearching lets a back press collapse the search before it leaves the
 * screen.
 */
package com.info.mymessenger.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import adapters.ContactsAdapter;
import chat.BaseChatActivity;
import app.chat.CallLauncher;
import app.chat.ChatRepository;

import io.realm.RealmResults;

public class NewCallActivity extends BaseChatActivity implements ContactsAdapter.OnCallClickListener {

    private RecyclerView recyclerView;
    ContactsAdapter contactsAdapter;
    SearchView searchView;
    /**
     * Set when the search menu item is chosen and cleared on close or back. It decides whether
     * back collapses the search or leaves the screen.
     */
    private boolean isSearching = false;
    private CallLauncher callLauncher;
    private RealmResults<User> allUsers;

    private void exitSearchMode() {
        isSearching = false;
        searchView.onActionViewCollapsed();
        contactsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean requiresSession() {
        return false;
    }

    @Override
    public void onCallClick(View view, User user, boolean isVideo) {
        // isVideo comes from the adapter and picks a video or a voice call to the contact's uid.
        callLauncher.startCall(isVideo, user.getUid());
    }

    @Override
    public void onBackPressed() {
        if (isSearching)
            exitSearchMode();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_call);
        recyclerView = findViewById(R.id.rv_new_call);

        getSupportActionBar().setTitle(R.string.select_contact);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        allUsers = ChatRepository.getInstance().nonBlockedContacts();
        contactsAdapter = new ContactsAdapter(allUsers, true, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(contactsAdapter);

        contactsAdapter.setCallListener(this);

        // onCallClick uses this launcher, so it must be built before any call button can be
        // tapped.
        callLauncher = new CallLauncher(this, getAuthSession(), getDisposables());


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_call, menu);

        // Kept in a field because onBackPressed and onOptionsItemSelected both use it. Both
        // therefore expect this menu to have been created.
        searchView = (SearchView) menu.findItem(R.id.search_item).getActionView();


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                //allow empty search
                if (!s.trim().isEmpty()) {
                    // A whitespace-only query counts as empty and restores allUsers. Any other
                    // text replaces the adapter with a name search, so the call listener has to be
                    // set again on each new adapter.
                    RealmResults<User> users = ChatRepository.getInstance().queryUsersByName(s, false);
                    contactsAdapter = new ContactsAdapter(users, true, NewCallActivity.this);
                } else
                    contactsAdapter = new ContactsAdapter(allUsers, true, NewCallActivity.this);

                contactsAdapter.setCallListener(NewCallActivity.this);

                recyclerView.setAdapter(contactsAdapter);


                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                isSearching = false;
                contactsAdapter = new ContactsAdapter(allUsers, true, NewCallActivity.this);
                contactsAdapter.setCallListener(NewCallActivity.this);
                recyclerView.setAdapter(contactsAdapter);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else if (item.getItemId() == R.id.search_item) {
            // Set before the view is expanded so that the next back press collapses the search.
            isSearching = true;
            if (searchView.isIconified())
                searchView.onActionViewExpanded();
            searchView.requestFocus();
        }

        return super.onOptionsItemSelected(item);
    }
}
