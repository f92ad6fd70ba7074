/*
 * Shows the user's profile photo, name, status and phone number, read from AppPrefs, and lets the
 * user change the photo, name and status. A new photo passes through three steps: the image
 * picker, the square cropper, then compression into a profile cache file, which is uploaded. Name
 * and status edits share one text dialog whose callback checks for empty input and connectivity,
 * sends the value to AuthSession, and saves it in AppPrefs only once the server succeeds. Every Rx
 * subscription goes into one CompositeDisposable, which onDestroy disposes.
 */
package com.info.mymessenger.activities.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.preference.PreferenceFragmentCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.esafirm.imagepicker.features.ImagePickerConfig;
import com.esafirm.imagepicker.features.ImagePickerLauncherKt;
import com.esafirm.imagepicker.features.ImagePickerMode;
import com.esafirm.imagepicker.model.Image;
import com.info.mymessenger.activities.ProfilePhotoActivity;
import com.my_messenger.R;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import app.chat.AppPrefs;
import app.chat.FileUtils;
import utils.ImageCompressor;
import app.chat.NetworkUtils;

import app.status.AuthSession;

import io.reactivex.disposables.CompositeDisposable;

import results.ProfileUploadResult;

import java.io.File;

public class ProfilePreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Receives the text from showEditDialog when OK is pressed; each edit button supplies its own
     * validation and saving.
     */
    private interface InputCallback {
        void onInputSubmitted(String input);
    }

    /**
     * Sends the photo, name and status changes to the server; all of its subscriptions are added
     * to disposables.
     */
    private AuthSession profileService = new AuthSession();

    private TextView statusView;
    private TextView phoneView;

    private TextView usernameView;
    private ImageButton changePhotoButton;
    private ImageButton editUsernameButton;
    private ImageButton editStatusButton;

    private CircleImageView profileImage;
    /**
     * Holds every upload and update subscription so onDestroy can cancel them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Glide's disk and memory caches are skipped because every upload reuses the same cache file
     * path, and a cached copy under that path would show the old photo.
     */
    private void loadProfileImage(File imageFile, ProfileUploadResult result) {
        Glide.with(requireActivity())
                .load(imageFile)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(profileImage);

        Toast.makeText(requireActivity(), R.string.image_changed, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Upload errors are dropped, so a failed upload leaves the old photo and shows no message.
     */
    private static void ignoreError(Throwable error) {
    }

    /**
     * The picker returns exactly one image; its result arrives in onActivityResult under request
     * code 2000.
     */
    @SuppressWarnings("ConstantConditions")
    private void launchImagePicker() {
        ImagePickerConfig config = new ImagePickerConfig();
        config.setLimit(1);
        config.setFolderMode(true);
        config.setMode(ImagePickerMode.SINGLE);

        startActivityForResult(
                ImagePickerLauncherKt.createImagePickerIntent(getContext(), config),
                2000
        );
    }

    /**
     * The field starts with the current value. Cancel only closes the dialog, and OK hands the
     * text, possibly empty, to the callback.
     */
    private void showEditDialog(
            String title,
            String value,
            InputCallback callback
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        EditText input = new EditText(requireActivity());
        input.setText(value);

        builder.setTitle(title);
        builder.setView(input);
        builder.setPositiveButton(

                R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which
                    ) {
                        if (callback != null) {
                            callback.onInputSubmitted(
                                    input.getText().toString()
                            );
                        }
                    }
                });
        builder.setNegativeButton(
                R.string.cancel,
                null
        );

        builder.show();
    }


    /**
     * Left empty; the screen comes from onCreateView, not from a preference resource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }


    /**
     * The only source the upload, name and status subscriptions use to register.
     */
    public CompositeDisposable getDisposables() {
        return disposables;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Step one of the photo flow takes the first entry of "selectedImages" and opens the
        // cropper with a fixed 1:1 aspect ratio. Starting the cropper with this fragment sends its
        // result back here under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE. Any exception while
        // reading the pick or starting the cropper is dropped, and the screen stays as it was.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Opens the cropper on the image chosen in the picker

                    CropImage
                            .activity(
                                    ((Image) data.getParcelableArrayListExtra("selectedImages")
                                            .get(0)).getUri()
                            )
                            .setMultiTouchEnabled(false)
                            .setAspectRatio(1, 1)
                            .setAutoZoomEnabled(false)
                            .start(requireContext(), this);
                } catch (Exception ignored) {
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Result of the cropper

            Uri resultUri = CropImage.getActivityResult(data).getUri();

            // The cropped image is compressed into the profile cache file, and that file is what
            // gets uploaded.
            File imageFile = FileUtils.getProfileCacheFile(getContext());
            ImageCompressor.compress(
                    resultUri.getPath(),
                    imageFile,
                    30
            );

            // The catch covers only exceptions thrown while starting the upload and shows their
            // message; errors reported later by the stream go to ignoreError.
            try {
                getDisposables()
                        .add(
                                profileService
                                        .uploadProfileImage(imageFile.getPath())
                                        .subscribe(
                                                (result) -> loadProfileImage(imageFile, result),
                                                (error) -> ignoreError(error)
                                        )
                        );
            } catch (Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT)

                        .show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /** Pending uploads and updates no longer report to the screen once it is gone. */
    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Every view is bound and filled from AppPrefs before the listeners below are set, because
        // those listeners read and write these fields.
        View view = inflater
                .inflate(
                        R.layout.fagment_profile_settings,
                        container,
                        false
                );

        profileImage = view.findViewById(R.id.image_view_user_profile);
        changePhotoButton = view.findViewById(R.id.image_button_change_user_profile);
        usernameView = view.findViewById(R.id.tv_username);
        editUsernameButton = view.findViewById(R.id.image_button_edit_username);
        statusView = view.findViewById(R.id.tv_status);
        editStatusButton = view.findViewById(R.id.status_edit_icon);
        phoneView = view.findViewById(R.id.tv_phone_number);
        String userName = AppPrefs.getUsername();
        String userStatus = AppPrefs.getStatus();
        String userPhoneNumber = AppPrefs.getPhoneNumber();
        statusView.setText(userStatus);
        usernameView.setText(userName);
        phoneView.setText(userPhoneNumber);

        // Opens the full photo screen with a shared-element animation; the target view must use
        // the same transition name for the two views to be paired.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(
                        requireActivity(),
                        ProfilePhotoActivity.class
                );
                intent.putExtra(
                        "extra_profile_path",
                        AppPrefs.getProfileImagePath()
                );

                final ActivityOptionsCompat activityOptionsCompat =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                                requireActivity(),
                                view,
                                "profile_photo_trans"
                        );
                startActivity(
                        intent,
                        activityOptionsCompat.toBundle()
                );
            }
        });

        changePhotoButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        launchImagePicker();
                    }
                }
        );

        // Name flow: an empty entry shows a toast and stops; when offline, a toast is shown and
        // nothing is sent. When online, the name is sent, and AppPrefs and the view change only
        // after the server completes, so local data never runs ahead of the server.
        editUsernameButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showEditDialog(
                                ProfilePreferenceFragment.this.getString(R.string.enter_your_name),
                                AppPrefs.getUsername(),

                                new InputCallback() {

                                    private void saveUsername(String username) {
                                        AppPrefs.setUsername(username);
                                        usernameView.setText(username);
                                    }

                                    // Any failure of the update, not only a lost connection, shows
                                    // the no-connection message.
                                    private void showUpdateError(Throwable error) {
                                        Toast.makeText(
                                                requireActivity(),
                                                R.string.no_internet_connection,
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    }

                                    @Override
                                    public void onInputSubmitted(String username) {
                                        if (TextUtils.isEmpty(username)) {
                                            Toast.makeText(
                                                    requireActivity(),
                                                    R.string.username_is_empty,
                                                    Toast.LENGTH_SHORT
                                            ).show();

                                            return;
                                        }

                                        if (NetworkUtils.isConnected(requireActivity())) {

                                            getDisposables()
                                                    .add(
                                                            profileService
                                                                    .updateUsername(username)
                                                                    .subscribe(
                                                                            () -> saveUsername(username),
                                                                            (error) -> showUpdateError(error)
                                                                    )
                                                    );
                                        } else {

                                            Toast.makeText(

                                                    requireActivity(),
                                                    R.string.no_internet_connection,
                                                    Toast.LENGTH_SHORT
                                            ).show();
                                        }
                                    }
                                }
                        );
                    }
                }
        );

        // Same flow as the name edit, with status-specific strings and storage.
        editStatusButton.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showEditDialog(
                                ProfilePreferenceFragment.this.getString(R.string.enter_your_status),
                                AppPrefs.getStatus(),

                                new InputCallback() {

                                    private void saveStatus(String status) {
                                        AppPrefs.setStatus(status);
                                        statusView.setText(status);
                                    }

                                    private void showUpdateError(Throwable error) {
                                        Toast.makeText(
                                                requireActivity(),
                                                R.string.no_internet_connection,
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    }

                                    @Override
                                    public void onInputSubmitted(String status) {
                                        if (TextUtils.isEmpty(status)) {
                                            Toast.makeText(
                                                    requireActivity(),
                                                    R.string.status_is_empty,
                                                    Toast.LENGTH_SHORT
                                            ).show();

                                            return;
                                        }

                                        if (NetworkUtils.isConnected(requireActivity())) {

                                            getDisposables()
                                                    .add(
                                                            profileService
                                                                    .updateStatus(status)
                                                                    .subscribe(
                                                                            () -> saveStatus(status),
                                                                            (error) -> showUpdateError(error)
                                                                    )
                                                    );
                                        } else {

                                            Toast.makeText(

                                                    requireActivity(),
                                                    R.string.no_internet_connection,
                                                    Toast.LENGTH_SHORT
                                            ).show();
                                        }
                                    }
                                }
                        );
                    }
                }
        );

        // The first load uses Glide's normal caching, unlike loadProfileImage, because the file
        // has not just been overwritten.
        String profilePath = AppPrefs.getProfileImagePath();
        Glide
                .with(requireActivity())
                .load(new File(profilePath))
                .into(profileImage);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // SettingsActivity handles home with onBackPressed; here it is only marked handled.
        if (item.getItemId() == android.R.id.home) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
