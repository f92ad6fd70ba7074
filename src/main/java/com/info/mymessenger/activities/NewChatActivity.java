/*
 * Lets the user pick a contact to open a chat with, or invite people when there are no contacts.
 * onCreate binds the views, loads the non-blocked contacts from ChatRepository into
 * UserListAdapter, and shows either the list or the empty layout for that result. The refresh
 * button runs ContactSyncHelper's sync; on success or error, hideSyncProgress brings the button
 * back and re-checks the empty state. Search replaces the adapter with the result of a name query,
 * and tapping a user opens ChatActivity and finishes this screen.
 */
package com.info.mymessenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.info.mymessenger.activities.main.messaging.ChatActivity;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import app.home.UserListAdapter;
import chat.BaseChatActivity;
import helpers.CallActionType;
import app.chat.ChatRepository;
import app.chat.ContactSyncHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.RealmResults;

public class NewChatActivity extends BaseChatActivity implements UserListAdapter.OnUserClickListener {

    AdView adView;
    /**
     * Realm query result loaded once in onCreate. The same object is read again after a sync, so
     * updateEmptyState uses its current size instead of reloading it.
     */
    RealmResults<User> contacts;
    UserListAdapter contactsAdapter;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ImageButton refreshButton;
    private LinearLayout noContactsContainer, contactsContainer;
    private Button inviteButton;
    private TextView noContactsText;


    /**
     * Only looks up views. It must run after setContentView and before any of these fields are
     * used.
     */
    private void init() {

        recyclerView = findViewById(R.id.rv_new_chat);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar_sync);
        adView = findViewById(R.id.ad_view);
        refreshButton = findViewById(R.id.refresh_contacts_btn);
        noContactsContainer = findViewById(R.id.no_contacts_container);
        contactsContainer = findViewById(R.id.recycler_container);
        inviteButton = findViewById(R.id.btn_invite);
        noContactsText = findViewById(R.id.tv_no_contacts);
    }

    private RealmResults<User> loadContacts() {


        return ChatRepository.getInstance().nonBlockedContacts();
    }

    private void onSyncSuccess() {
        hideSyncProgress();
    }

    /**
     * Restores the button and the empty state just as a successful sync does, then shows an error
     * toast.
     */
    private void onSyncError(Throwable e) {
        hideSyncProgress();
        Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * The ad view becomes visible only after an ad has loaded, and an ad is requested only when
     * the is_new_chat_ad_enabled resource is true.
     */
    private void setupAds() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        if (getResources().getBoolean(R.bool.is_new_chat_ad_enabled))
            adView.loadAd(new AdRequest.Builder().build());
    }

    private void setupContactsList() {
        contactsAdapter = new UserListAdapter(contacts, true, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(contactsAdapter);
    }

    /**
     * The progress bar replaces the refresh button until the sync finishes. Results are observed
     * on the main thread because both handlers change views.
     */
    private void startContactSync() {
        progressBar.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        getDisposables().add(ContactSyncHelper.syncContacts()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> onSyncSuccess(), error -> onSyncError(error)));
    }

    /**
     * Returns early while contacts is still unset. The subtitle counts the contacts, e.g. "12
     * contacts", and the empty message inserts the app name into the no_contacts format.
     */
    private void updateEmptyState() {
        if (contacts == null)
            return;

        getSupportActionBar().setSubtitle(contacts.size() + " " + getString(R.string.contacts));

        if (contacts.isEmpty()) {
            String noContactsMsg = String.format(
                    getString(R.string.no_contacts),
                    getString(R.string.app_name));
            noContactsText.setText(noContactsMsg);
            noContactsContainer.setVisibility(View.VISIBLE);
            contactsContainer.setVisibility(View.GONE);
        } else {
            noContactsContainer.setVisibility(View.GONE);
            contactsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat);

        init();

        // Must come before updateEmptyState, which uses getSupportActionBar().
        setSupportActionBar(toolbar);
        // Must be assigned before setupContactsList, which passes it to the adapter.
        contacts = loadContacts();

        setupContactsList();

        getSupportActionBar().setTitle(R.string.select_contact);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupAds();
        updateEmptyState();

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startContactSync();
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(CallActionType.getInviteIntent(NewChatActivity.this));
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_chat, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_item_search).getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                //allow empty search
                if (!s.trim().isEmpty()) {
                    // Whitespace-only text falls back to the full contacts list; any other text
                    // searches users by name and replaces the adapter.
                    RealmResults<User> users = ChatRepository.getInstance().queryUsersByName(s, false);
                    contactsAdapter = new UserListAdapter(users, true, NewChatActivity.this);
                } else
                    contactsAdapter = new UserListAdapter(contacts, true, NewChatActivity.this);


                recyclerView.setAdapter(contactsAdapter);


                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search puts back an adapter over the full contacts result.
                contactsAdapter = new UserListAdapter(contacts, true, NewChatActivity.this);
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
        else if (item.getItemId() == R.id.invite_item) {
            startActivity(CallActionType.getInviteIntent(this));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean requiresSession() {
        return false;
    }

    /**
     * Called by both sync handlers. Re-running updateEmptyState refreshes the subtitle count and
     * the layout for whatever contacts holds after the sync.
     */
    public void hideSyncProgress() {
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        updateEmptyState();
    }

    @Override
    public void onUserPhotoClick(User user) {
        Intent photoIntent = new Intent(this, ProfilePhotoDialog.class);
        photoIntent.putExtra("uid", user.getUid());
        // SINGLE_TOP together with CLEAR_TOP reuses a ProfilePhotoDialog already on the task and
        // removes the activities above it, instead of stacking a new instance.
        photoIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(photoIntent);
    }

    @Override
    public void onUserClick(User user) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", user.getUid());
        startActivity(intent);
        // Finishing here means back from the opened chat does not return to this contact picker.
        finish();
    }
}
