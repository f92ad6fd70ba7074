/*
 * Shows the signed-in user's own statuses in a list, lets them post new image, video or text
 * statuses, and lets them delete selected ones. onCreate queries the statuses from ChatRepository
 * and hands that result and the shared selectedStatuses list to StatusAdapter. It then attaches a
 * seen-count listener for each status. New statuses come from the Pix picker or TextStatusActivity
 * and return through onActivityResult, which routes them to the upload methods; each upload is an
 * Rx subscription kept in getDisposables() and reports its outcome by toast. A long press starts
 * an ActionMode in which taps toggle selection, and its delete item removes the selection after
 * confirmation.
 */
package com.info.mymessenger.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.fxn.pix.Options;
import com.fxn.pix.Pix;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.info.mymessenger.model.realms.Status;
import com.info.mymessenger.model.realms.TextStatus;
import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;

import adapters.StatusAdapter;
import chat.BaseChatActivity;
import app.chat.ChatRepository;
import app.chat.DatabasePaths;
import app.chat.FileCopier;
import app.chat.FileUtils;
import app.chat.ImageUtils;
import app.chat.NetworkUtils;
import app.chat.StickerOpener;
import helpers.ToastUtils;
import app.status.AuthSession;
import app.status.StatusRepository;

import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyStatusActivity extends BaseChatActivity implements ActionMode.Callback {

    /**
     * The same list object is handed to StatusAdapter in onCreate. Entries are added by
     * selectStatus, removed by deselectStatus and cleared when the action mode ends.
     */
    List<Status> selectedStatuses = new ArrayList<>();
    /**
     * Non-null only while the selection action mode is active: onCreateActionMode sets it and
     * onDestroyActionMode resets it to null. Item clicks and back presses branch on it.
     */
    ActionMode actionMode;
    private RealmResults<Status> myStatuses;
    private RecyclerView recyclerView;
    private StatusAdapter statusAdapter;
    private StatusRepository statusRepository = new StatusRepository();
    /**
     * Longest accepted status video in whole seconds, read from resources in onCreate; it stays
     * zero until then.
     */
    private int maxVideoSeconds = 0;

    private void onVideoStatusUploaded(Status status) {
        Toast.makeText(this, R.string.status_uploaded, Toast.LENGTH_SHORT).show();
    }

    private void onVideoStatusUploadError(Throwable error) {
        Toast.makeText(this, R.string.error_uploading_status, Toast.LENGTH_SHORT).show();
    }

    /**
     * When offline this only shows a toast. Otherwise the image is first compressed into a new
     * file, and the path of that compressed copy, not the original path, is what statusRepository
     * uploads.
     */
    private void uploadImageStatus(String path) {
        if (!NetworkUtils.isConnected(MyApp.getContext())) {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.uploading_status, Toast.LENGTH_SHORT).show();
            String finalPath = cacheFileForUpload(path);

            getDisposables().add(statusRepository.uploadStatus(finalPath, 1, false, getApplicationContext())
                    .subscribe(status -> onImageStatusUploaded(status), error -> onImageStatusUploadError(error)));
        }
    }

    /**
     * Unlike uploadImageStatus, this sends the picked file path as it is, with no compressed copy.
     */
    private void uploadVideoStatus(String path) {

        if (!NetworkUtils.isConnected(MyApp.getContext())) {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }


        Toast.makeText(this, R.string.uploading_status, Toast.LENGTH_SHORT).show();
        getDisposables().add(statusRepository.uploadStatus(path, 2, true, getApplicationContext())
                .subscribe(status -> onVideoStatusUploaded(status), error -> onVideoStatusUploadError(error)));
    }

    /**
     * Writes a compressed copy of the image at path into a new file from FileUtils and returns that
     * file's path.
     */
    private String cacheFileForUpload(String path) {
        File file = FileUtils.createFile(2, getApplicationContext());
        ImageUtils.compressImage(path, file);
        return file.getPath();
    }

    /**
     * Skipped entirely when offline, so the counts then keep whatever ChatRepository already
     * holds. For each status in myStatuses at call time, a listener on
     * statusSeenCountRef/uid/statusId copies the remote number into the local store through
     * setStatusSeenCount, first with the current value and again on each change.
     */
    private void loadStatusViewCounts() {
        if (!NetworkUtils.isConnected(this)) {
            return;
        }


        for (Status status : myStatuses) {


            DatabasePaths.statusSeenCountRef
                    .child(AuthSession.getUid())
                    .child(status.getStatusId())
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A missing node gives null, which is skipped here; unboxing null into
                            // the int would throw.
                            if (dataSnapshot.getValue() != null) {
                                int viewsNumber = dataSnapshot.getValue(Integer.class);

                                ChatRepository.getInstance().setStatusSeenCount(status.getStatusId(), viewsNumber);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }
    }

    /**
     * Must run before the adapter is built in onCreate, which receives myStatuses. They are
     * queried directly rather than through findUserStatuses, which has nothing for a user with no
     * statuses: the list starts empty and fills as statuses are posted.
     */
    private void loadMyStatuses() {

        myStatuses = ChatRepository.getInstance().queryStatusesOf(AuthSession.getUid());


    }

    /**
     * Needs an active actionMode. It shows the row's check image, tints its background, records
     * the status and titles the mode with the new count, e.g. "2" after a second row is picked.
     */
    private void selectStatus(HidelyImageView hidelyImageView, View view, Status status) {
        hidelyImageView.show();
        view.setBackgroundColor(getResources().getColor(R.color.item_selected_background_color));
        selectedStatuses.add(status);
        actionMode.setTitle("" + selectedStatuses.size());
    }

    /**
     * Removing the last selected status finishes the action mode instead of restyling the row;
     * onDestroyActionMode then clears the list and rebinds the rows. With others still selected,
     * the row gets a white background and a hidden check image, and the title shows the remaining
     * count.
     */
    private void deselectStatus(HidelyImageView hidelyImageView, View view, Status status) {
        selectedStatuses.remove(status);
        if (selectedStatuses.isEmpty()) {
            actionMode.finish();
        } else {
            hidelyImageView.hide();
            view.setBackgroundColor(Color.WHITE);
            actionMode.setTitle("" + selectedStatuses.size());
        }
    }

    private void onTextStatusUploaded() {
        Toast.makeText(this, R.string.status_uploaded, Toast.LENGTH_SHORT).show();

    }

    private void onTextStatusUploadError(Throwable error) {

        Toast.makeText(this, R.string.error_uploading_status, Toast.LENGTH_SHORT).show();

    }

    private void onImageStatusUploaded(Status status) {

        Toast.makeText(this, R.string.status_uploaded, Toast.LENGTH_SHORT).show();

    }

    private void onImageStatusUploadError(Throwable error) {
        Toast.makeText(this, R.string.error_uploading_status, Toast.LENGTH_SHORT).show();
    }

    public void uploadTextStatus(TextStatus textStatus) {
        if (!NetworkUtils.isConnected(MyApp.getContext())) {

            Toast.makeText(MyApp.getContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        } else {

            Toast.makeText(MyApp.getContext(), R.string.uploading_status, Toast.LENGTH_SHORT).show();
            getDisposables().add(statusRepository.uploadTextStatus(textStatus, getApplicationContext())
                    .subscribe(() -> onTextStatusUploaded(), error -> onTextStatusUploadError(error)));
        }

    }

    @Override
    public boolean requiresSession() {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

        if (menuItem.getItemId() == R.id.menu_item_delete) {


            // When offline, a toast is shown and the action mode and the selection stay as they
            // are.
            if (!NetworkUtils.isConnected(this)) {
                Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                return false;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.confirmation);
            builder.setMessage(R.string.delete_status_confirmation);
            builder.setNegativeButton(R.string.no, null);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A non-cancelable progress dialog stays up until the delete completes. Both
                    // the success and the error handler dismiss it and refresh the adapter.
                    ProgressDialog progressDialog = new ProgressDialog(MyStatusActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.deleting));
                    progressDialog.show();


                    // deleteStatuses is given the selectedStatuses list object itself.
                    getDisposables().add(statusRepository.deleteStatuses(selectedStatuses)
                            .subscribe(() -> onDeleteSuccess(progressDialog), error -> onDeleteError(progressDialog, error)));


                    // Ends selection mode right after starting the delete, without waiting for its
                    // result.
                    actionMode.finish();
                }

                private void onDeleteSuccess(ProgressDialog progressDialog) {
                    statusAdapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                }

                private void onDeleteError(ProgressDialog progressDialog, Throwable error) {
                    statusAdapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                }
            });

            builder.show();
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Result from TextStatusActivity, which the text button starts with this request code. The
        // TextStatus comes back as a parcelable extra.
        if (requestCode == 9745 && resultCode == RESULT_OK) {
            uploadTextStatus(intent.getParcelableExtra("extra-text-status"));
        }
        // The path stored in EXTRA_EDITED_PATH is uploaded as an image status.
        if (requestCode == 52 && resultCode == RESULT_OK) {
            uploadImageStatus(intent.getStringExtra("EXTRA_EDITED_PATH"));

        }
        // Result from the Pix picker, whose options set this request code. Unlike the two branches
        // above, this one does not check resultCode; it only requires that an intent came back.
        if (requestCode == 5040 && intent != null) {
            final ArrayList<String> returnValue = intent.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            //step 1: we need to check if file is actually exist

            if (!FileCopier.exists(returnValue.get(0))) {

                Toast.makeText(getApplicationContext(), R.string.image_video_not_found, Toast.LENGTH_SHORT).show();
                return;
            }

            // The first returned path alone decides whether the whole list is handled as video or
            // as images.
            if (FileCopier.isVideo(returnValue.get(0))) {
                long videoDurationMs = ToastUtils.getVideoDuration(MyStatusActivity.this, returnValue.get(0));
                // The duration is truncated to whole seconds before the limit check, e.g. 30,900
                // ms becomes 30 s and passes a 30 s limit.
                long calculatedSeconds = TimeUnit.MILLISECONDS.toSeconds(videoDurationMs);

                if (calculatedSeconds <= maxVideoSeconds) {


                    // Once the first path passes the length check, every path in the list is
                    // uploaded as a video.
                    for (String videoPath : returnValue)
                        uploadVideoStatus(videoPath);


                } else {
                    Toast.makeText(this, R.string.video_length_is_too_long, Toast.LENGTH_SHORT).show();
                }
            } else {//images
                //if the user choosed only one image => then open the image editor
                if (returnValue.size() == 1) {
                    // A single image is handed to StickerOpener here instead of being uploaded.
                    StickerOpener.openStickers(this, returnValue.get(0));
                } else {
                    for (String imagePath : returnValue)
                        uploadImageStatus(imagePath);

                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // While statuses are being selected, back ends the action mode instead of leaving the
        // screen.
        if (actionMode == null)
            super.onBackPressed();
        else actionMode.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_status);

        // The video length check in onActivityResult compares picked videos against this value.
        maxVideoSeconds = getResources().getInteger(R.integer.max_status_video_time);

        recyclerView = findViewById(R.id.rv_my_status);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton btnAddPhotoStatus = findViewById(R.id.fab);
        FloatingActionButton btnAddTextStatus = findViewById(R.id.fab_text_status);

        btnAddPhotoStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The request code set here must match the one onActivityResult checks for.
                // setCount(1) limits each pick to one item.
                Options options = Options.init()

                        .setRequestCode(5040)
                        .setCount(1)
                        .setFrontfacing(false)
                        .setSpanCount(4)
                        .setExcludeVideos(false)
                        .setVideoDurationLimitinSeconds(500)
                        .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


                Pix.start(MyStatusActivity.this, options);
            }
        });
        btnAddTextStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(MyStatusActivity.this, TextStatusActivity.class), 9745);
            }
        });


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadMyStatuses();


        statusAdapter = new StatusAdapter(myStatuses, selectedStatuses, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(statusAdapter);
        statusAdapter.setOnItemClickListener(new StatusAdapter.StatusClickListener() {
            @Override
            public void onItemLongClick(View itemView, HidelyImageView hidelyImageView, Status status) {
                // Only a long press made outside selection mode starts the action mode.
                // startActionMode calls onCreateActionMode, which sets actionMode before
                // selectStatus uses it.
                if (actionMode == null) {
                    startActionMode(MyStatusActivity.this);
                    selectStatus(hidelyImageView, itemView, status);
                }
            }

            @Override
            public void onItemClick(View view, HidelyImageView hidelyImageView, Status status) {
                // Outside selection mode, a tap opens ViewStatusActivity for the signed-in user's
                // uid rather than for the tapped status.
                if (actionMode == null) {
                    Intent intent = new Intent(MyStatusActivity.this, ViewStatusActivity.class);
                    intent.putExtra("uid", AuthSession.getUid());
                    startActivity(intent);
                } else {
                    if (!selectedStatuses.contains(status)) {
                        selectStatus(hidelyImageView, view, status);
                    } else {
                        deselectStatus(hidelyImageView, view, status);
                    }
                }
            }
        });

        // Runs after the adapter is set, over the statuses loaded by loadMyStatuses just before.
        loadStatusViewCounts();
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        this.actionMode = actionMode;
        actionMode.getMenuInflater().inflate(R.menu.menu_action_my_statuses, menu);

        // The title starts at "1" because the mode is only started by a long press that selects
        // exactly one status.
        actionMode.setTitle("1");

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        this.actionMode = null;
        // Clearing the list and calling notifyDataSetChanged makes the adapter rebind every row
        // against an empty selection.
        selectedStatuses.clear();
        statusAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework that the menu needs no update.
        return false;
    }
}
