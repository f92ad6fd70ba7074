/*
 * Runs the first-time profile setup: the user enters a username, may pick a photo and may restore
 * a backup, then SetupViewModel saves the profile and the app moves on to MainActivity. The view
 * model is created lazily through the two provider classes, and its LiveData drive the screen:
 * setupResult ends the loading dialog and either navigates or reports an error, and photoUrl loads
 * an existing image. Picking a photo takes two activity results in sequence: the picker (request
 * 2000) hands its image to the cropper, and the cropped file is copied into a new app file whose
 * path becomes photoPath. progressDialog is shared state, shown by submitSetup and dismissed by
 * the observer, the restore error, onPause and onResume.
 */
package com.info.mymessenger.activities.setup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelLazy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.esafirm.imagepicker.features.ImagePickerConfig;
import com.esafirm.imagepicker.features.ImagePickerLauncherKt;
import com.esafirm.imagepicker.features.ImagePickerMode;
import com.esafirm.imagepicker.model.Image;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.info.mymessenger.activities.main.MainActivity;
import com.my_messenger.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import errors.NetworkException;
import errors.ProfileSaveException;

import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

import app.chat.AppPrefs;
import utils.BackupManager;
import app.chat.FileCopier;
import app.chat.FileUtils;
import app.chat.KeyboardUtils;

import viewmodel.SetupViewModel;

import views.ViewIds;

public final class SetupUserActivity extends AppCompatActivity {
    /**
     * Null until a crop is copied successfully, and passed to saveProfile as it is, so a submit
     * without a photo sends null.
     */
    private String photoPath;
    /**
     * Null until the first valid submit, which is why most callers check it, and replaced by a new
     * dialog on each submit.
     */
    private ProgressDialog progressDialog;
    /**
     * The view model is only built on the first getValue, and it is then taken from the activity's
     * ViewModelStore, so the same instance survives configuration changes.
     */
    private final Lazy<SetupViewModel> viewModel;

    public SetupUserActivity() {
        // The providers only hold the activity reference. The store and factory are read on the
        // first getViewModel call in onCreate, after the activity is attached.
        viewModel = new ViewModelLazy<>(
                Reflection.getOrCreateKotlinClass(SetupViewModel.class),
                new ViewModelStoreProvider(this),
                new ViewModelFactoryProvider(this)
        );
    }

    private SetupViewModel getViewModel() {
        return viewModel.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_user);

        // Observe setup completion
        getViewModel().getSetupResult().observe(this, result -> {
            if (progressDialog != null) progressDialog.dismiss();
            // The result is a pair of a success flag and an optional error.
            boolean success = result.getFirst();
            Throwable error = result.getSecond();
            // A network error shows the no-internet snackbar and any other error a general one. A
            // failed result with no error shows nothing.
            if (success) {
                navigateToMain();
            } else if (error != null) {
                boolean isNetworkError = error instanceof NetworkException;
                if (isNetworkError) {
                    showNoInternetMessage();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), R.string.error, Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // Observe photo URL
        getViewModel().getPhotoUrl().observe(this, photoUrl -> loadProfileImage(photoUrl));

        // Set up UI listeners
        TextInputEditText usernameInput = findViewById(ViewIds.usernameInput);
        // The keyboard is hidden before submitting, so it does not cover the loading dialog or
        // snackbars.
        findViewById(ViewIds.submitButton).setOnClickListener(view -> {
            KeyboardUtils.hideKeyboard(this, usernameInput);
            submitSetup();
        });
        findViewById(ViewIds.setupProfileImage).setOnClickListener(view -> launchImagePicker());
        // Only the Done action submits. Other actions return false so the input keeps its default
        // handling.
        usernameInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitSetup();
                return true;
            }
            return false;
        });

        // Set checkbox visibility
        CheckBox syncCheck = findViewById(ViewIds.syncCheck);
        // A hidden box never triggers a restore, because submitSetup checks visibility as well as
        // the tick.
        syncCheck.setVisibility(BackupManager.isEnabled() ? View.VISIBLE : View.GONE);

        // The observers are registered above, so anything the view model publishes for the profile
        // reaches them.
        getViewModel().loadProfile();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // photoPath changes only after the copy succeeds. A failed copy is only logged, so
                // the earlier path and image stay in place.
                File file = FileUtils.createImageFile();
                try {
                    FileCopier.copy(resultUri.getPath(), file);
                    Glide.with(this).load(file)
                            .into((CircleImageView) findViewById(ViewIds.setupProfileImage));
                    photoPath = file.getPath();
                    // The progress bar is hidden here too, since a cropped photo replaces whatever
                    // image load was pending.
                    findViewById(ViewIds.progressBar).setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, R.string.could_not_get_this_image, Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (requestCode == 2000) {
            // 2000 matches the request code used in launchImagePicker.
            if (resultCode == RESULT_OK) {
                try {
                    // Only the first selected image is used, since the picker is limited to one.
                    // Any failure here, such as missing data or an empty list, is swallowed, and
                    // the cropper simply does not start.
                    ArrayList<Image> images = data.getParcelableArrayListExtra("selectedImages");
                    // The cropper is fixed to a 1:1 ratio, and its result comes back through the
                    // crop request code handled above.
                    CropImage.activity(images.get(0).getUri())
                            .setMultiTouchEnabled(false)
                            .setAspectRatio(1, 1)
                            .setAutoZoomEnabled(false)
                            .start(this);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When setup is already recorded as complete, the form is skipped and the user goes
        // straight to the main screen.
        if (AppPrefs.isSetupComplete()) {
            if (progressDialog != null) progressDialog.dismiss();
            navigateToMain();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed when the activity pauses and is not shown again on resume.
        if (progressDialog != null) progressDialog.dismiss();
    }

    private void submitSetup() {
        TextInputEditText usernameInput = findViewById(ViewIds.usernameInput);
        // TextUtils.isEmpty only checks length, so a username of spaces passes. An empty one puts
        // an error on the field and submits nothing.
        if (TextUtils.isEmpty(String.valueOf(usernameInput.getText()))) {
            usernameInput.setError(getString(R.string.username_is_empty));
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

            CheckBox syncCheck = findViewById(ViewIds.syncCheck);
            // The restore needs the box to be both visible and ticked.
            if (syncCheck.getVisibility() == View.VISIBLE && syncCheck.isChecked()) {
                try {
                    // The restore runs on the main thread before the profile is saved. A failed
                    // restore stops here with an error, and nothing is saved.
                    new BackupManager(this).restore();
                } catch (IOException e) {
                    e.printStackTrace();
                    showRestoreError();
                    return;
                } catch (RealmMigrationNeededException e) {
                    e.printStackTrace();
                    showRestoreError();
                    return;
                } catch (ProfileSaveException e) {
                    e.printStackTrace();
                    showRestoreError();
                    return;
                }
            }
            // The save outcome arrives through the setupResult observer, which dismisses the
            // dialog shown above.
            getViewModel().saveProfile(
                    photoPath,
                    String.valueOf(usernameInput.getText()),
                    getApplicationContext()
            );
        }
    }

    private void loadProfileImage(String path) {
        // Both listener callbacks hide the progress bar, so it disappears whether the photo loads
        // or fails. Returning false lets Glide go on with its own handling, setting the image or
        // the error drawable.
        Glide.with(this)
                .load(path)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(
                            GlideException e,
                            Object model,
                            Target<Drawable> target,
                            boolean isFirstResource
                    ) {
                        findViewById(ViewIds.progressBar).setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(
                            Drawable resource,
                            Object model,
                            Target<Drawable> target,
                            DataSource dataSource,
                            boolean isFirstResource
                    ) {
                        findViewById(ViewIds.progressBar).setVisibility(View.GONE);
                        return false;
                    }
                })
                .into((CircleImageView) findViewById(ViewIds.setupProfileImage));
    }

    private void launchImagePicker() {
        ImagePickerConfig imagePickerConfig = new ImagePickerConfig();
        imagePickerConfig.setLimit(1);
        imagePickerConfig.setMode(ImagePickerMode.SINGLE);
        imagePickerConfig.setFolderMode(true);
        Intent intent = ImagePickerLauncherKt.createImagePickerIntent(getApplicationContext(), imagePickerConfig);
        // The result returns to onActivityResult under request code 2000.
        startActivityForResult(intent, 2000);
    }

    /** The user learns the backup was not restored, and may submit again or untick the restore. */
    private void showRestoreError() {
        // progressDialog is not null here, because this is only reached from submitSetup after the
        // dialog was created.
        progressDialog.dismiss();
        Snackbar.make(findViewById(android.R.id.content), R.string.error, Snackbar.LENGTH_SHORT).show();
    }

    private void showNoInternetMessage() {
        Snackbar.make(findViewById(android.R.id.content), R.string.no_internet_connection, Snackbar.LENGTH_SHORT).show();
    }

    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back from
        // MainActivity cannot return to setup.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
