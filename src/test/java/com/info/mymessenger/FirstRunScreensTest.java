/*
 * Drives the first-run screens under Robolectric, from the policy agreement and its permission
 * requests through the intro, chat backup and restore, to profile setup. Views and dialog buttons
 * are clicked through the press helpers, and then started intents, preferences, the test session's
 * database and the local Realm store are checked. The backup tests store a chat with Bob through
 * chatWithBob, back it up, wipe the local store with clearLocalStore and restore it. When the
 * backup must belong to someone else, they sign in a different phone number first. Setup is
 * followed through picking and cropping a photo to the main screen, after which another user's app
 * downloads that photo and its thumbnail.
 */
package com.info.mymessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.chat.AppPrefs;
import app.chat.ChatRepository;
import app.chat.ImageUtils;
import app.chat.Permissions;
import app.status.AuthSession;
import com.esafirm.imagepicker.model.Image;
import com.info.mymessenger.activities.AgreePrivacyPolicyActivity;
import com.info.mymessenger.activities.AppIntro;
import com.info.mymessenger.activities.ProfilePhotoDialog;
import com.info.mymessenger.activities.SplashActivity;
import com.info.mymessenger.activities.UpcomingActivity;
import com.info.mymessenger.activities.authentication.AuthenticationActivity;
import com.info.mymessenger.activities.main.MainActivity;
import com.info.mymessenger.activities.setup.SetupUserActivity;
import com.info.mymessenger.extensions.ExitAndRemoveFromRecentAppsDummyActivity;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import errors.ProfileSaveException;
import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testing.TestSession;
import utils.BackupManager;
import views.ViewIds;

/**
 * The policy and terms, coming-soon and leave screens, accepting the policy, the intro, the chat
 * backup and first-run profile setup.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunScreensTest {

    /**
     * Opens the policy-or-terms screen with the given "value" extra, requires non-empty content
     * and returns the title; "1" gives the privacy policy and "0" the terms, as the first test
     * checks.
     */
    private static String title(String value) {
        Activity screen = Robolectric.buildActivity(PolicyTermActivity.class, new Intent().putExtra("value", value)).setup().get();
        assertFalse(((TextView) screen.findViewById(ViewIds.tvContent)).getText().toString().isEmpty());
        return ((TextView) screen.findViewById(ViewIds.tvTitle)).getText().toString();
    }

    @Test
    public void policyTermsComingSoonAndLeave() {
        assertEquals("Privacy Policy", title("1"));
        assertEquals("Terms & Conditions", title("0"));
        Activity upcoming = Robolectric.buildActivity(UpcomingActivity.class).setup().get();
        // The coming-soon screen's back button finishes it, and the leave screen finishes as soon
        // as it is created.
        upcoming.findViewById(ViewIds.backButton).performClick();
        assertTrue(upcoming.isFinishing());
        assertTrue(Robolectric.buildActivity(ExitAndRemoveFromRecentAppsDummyActivity.class).create().get().isFinishing());
    }

    /**
     * The default shared preferences, where the policy_accepted and intro_seen flags are read.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
    }

    /** Clicks the dialog's button (its listener runs from the dialog's handler). */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Without idling, work that the listener posts would not have run by the time the caller
        // checks its effects.
        TestSession.idle();
    }

    /** Clicks the view on the screen that shows the text. */
    private static void press(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first matching view is clicked; with no match, get(0) throws and the test fails.
        found.get(0).performClick();
    }

    private static String started(Activity screen) {
        // Robolectric's getNextStartedActivity takes the intent off its queue, so each call sees
        // the next start.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void acceptingThePolicyAsksForThePermissionsThenSignsInOrSetsUp() {
        AgreePrivacyPolicyActivity policy = Robolectric.buildActivity(AgreePrivacyPolicyActivity.class).setup().get();
        policy.findViewById(ViewIds.btnAgree).performClick();
        // Agreeing opens a dialog whose positive button stays disabled until its checkbox is
        // ticked.
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        Button agree = agreement.getButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(agree.isEnabled());
        ((CheckBox) agreement.findViewById(R.id.chb_agree)).setChecked(true);
        assertTrue(agree.isEnabled());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("policy_accepted", false));

        // denied: the missing-permissions dialog asks again; granted: signed out, so sign-in
        ShadowActivity.PermissionsRequest request = shadowOf(policy).getLastRequestedPermission();
        // Accepting then asks for exactly the required permissions.
        assertEquals(Arrays.asList(Permissions.REQUIRED_PERMISSIONS), Arrays.asList(request.requestedPermissions));
        // Every permission is denied; pressing the positive button of the dialog that follows
        // requests them again as a new request.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        policy.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        press(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest again = shadowOf(policy).getLastRequestedPermission();
        assertNotSame(request, again);
        // The permissions are granted to the application, so later checks see them held, and are
        // then reported granted; nobody is signed in, so sign-in starts as a fresh task with
        // exactly NEW_TASK and CLEAR_TASK, and the policy screen finishes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(again.requestedPermissions);
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        policy.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, results);
        Intent signIn = shadowOf(policy).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, signIn.getFlags());
        assertTrue(policy.isFinishing());

        // signed in with the permissions held: straight on to setup
        TestSession.signIn("+16502530007");
        // The permissions were granted to the application earlier in this test, which is why this
        // new screen makes no request.
        policy = Robolectric.buildActivity(AgreePrivacyPolicyActivity.class).setup().get();
        policy.findViewById(ViewIds.btnAgree).performClick();
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.chb_agree)).setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(policy).getLastRequestedPermission());
        assertEquals(SetupUserActivity.class.getName(), started(policy));
    }

    @Test
    public void theIntroSkippedOrDoneGoesToTheSplashScreen() {
        // Each row is one run of presses, Skip alone or Next twice then Done; both must reach the
        // splash screen and finish the intro, and the intro_seen flag is set afterwards.
        for (String[] presses : new String[][] {{"Skip"}, {"Next", "Next", "Done"}}) {
            AppIntro intro = Robolectric.buildActivity(AppIntro.class).setup().get();
            for (String text : presses) press(intro, text);
            assertEquals(SplashActivity.class.getName(), started(intro));
            assertTrue(intro.isFinishing());
        }
        assertTrue(prefs().getBoolean("intro_seen", false));
    }

    /** Stores a chat with Bob holding his message "hi" (m1). */
    private static ChatRepository chatWithBob() {
        ChatRepository repository = ChatRepository.getInstance();
        User bob = new User();
        bob.setUid("bob");
        bob.setUserName("Bob");
        repository.saveObject(bob);
        Message message = new Message();
        message.setMessageId("m1");
        message.setChatId("bob");
        message.setFromId("bob");
        message.setContent("hi");
        message.setTimestamp("1000");
        // insertMessageAndChat stores the message together with a chat for the found Bob, which
        // the restore check reads back through findChat.
        repository.insertMessageAndChat(message, repository.findUser("bob"));
        return repository;
    }

    /**
     * Deletes every object in the default Realm in one transaction, and try-with-resources closes
     * the instance afterwards.
     */
    private static void clearLocalStore() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.deleteAll());
        }
    }

    @Test
    public void aBackupRestoresTheChatsOfItsOwnerOnly() throws Exception {
        TestSession.signIn("+16502530004");
        ChatRepository repository = chatWithBob();
        // Backup is off until the first backup is made, and that backup turns it on.
        assertFalse(BackupManager.isEnabled());
        new BackupManager(MyApp.getContext()).backup();
        assertTrue(BackupManager.isEnabled());

        clearLocalStore();
        // After the wipe, restoring brings back both the message and the chat with Bob's user.
        new BackupManager(MyApp.getContext()).restore();
        assertEquals("hi", repository.findMessage("m1").getContent());
        assertEquals("Bob", repository.findChat("bob").getUser().getUserName());

        // Under another number the restore must throw ProfileSaveException; the AssertionError is
        // not caught by that clause, so a restore that succeeds fails the test.
        TestSession.signIn("+16502530005");
        try {
            new BackupManager(MyApp.getContext()).restore();
            throw new AssertionError("restored another account's backup");
        } catch (ProfileSaveException expected) {
            assertNotNull(expected.getMessage());
        }
    }

    @Test
    public void setupStopsWithAnErrorWhenTheBackupCannotBeRestored() throws Exception {
        TestSession.signIn("+16502530009");
        chatWithBob();
        new BackupManager(MyApp.getContext()).backup();
        // Setup with sync ticked tries to restore the first account's backup, which fails.
        TestSession.signIn("+16502530010"); // another account on this phone
        SetupUserActivity setup = Robolectric.buildActivity(SetupUserActivity.class).setup().get();
        ((EditText) setup.findViewById(ViewIds.usernameInput)).setText("Ann");
        ((CheckBox) setup.findViewById(ViewIds.syncCheck)).setChecked(true);
        setup.findViewById(ViewIds.submitButton).performClick();
        TestSession.idle();
        ArrayList<View> shown = new ArrayList<>();
        // The error text appears exactly once, the dialog is no longer showing, and setup neither
        // finishes nor marks itself complete.
        setup.getWindow().getDecorView().findViewsWithText(shown, setup.getString(R.string.error), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(setup.isFinishing() || AppPrefs.isSetupComplete());
    }

    @Test
    public void setupRefusesAnEmptyNameThenSavesNameAndPhotoRestoresTheBackupAndGoesHomeAndOthersLoadThePhoto() throws Exception {
        String uid = TestSession.signIn("+16502530006");
        ChatRepository repository = chatWithBob();
        new BackupManager(MyApp.getContext()).backup();
        clearLocalStore();
        SetupUserActivity setup = Robolectric.buildActivity(SetupUserActivity.class).setup().get();
        EditText name = setup.findViewById(ViewIds.usernameInput);
        // Submitting with an empty name sets an error on the field and writes no name to the
        // server.
        setup.findViewById(ViewIds.submitButton).performClick();
        assertEquals("Enter your name", String.valueOf(name.getError()));
        assertNull(TestSession.read("users/" + uid + "/userName").getValue());

        // the photo: picked, then cropped
        setup.findViewById(ViewIds.setupProfileImage).performClick();
        // Tapping the photo starts the image picker, and its result hands back an 8-by-8 PNG under
        // "selectedImages".
        File image = new File(MyApp.getContext().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(new Image(image.getPath()));
        shadowOf(setup).receiveResult(shadowOf(setup).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedImages", picked));
        // The picker's result makes setup start the cropper; running the cropper with that intent
        // and passing its result code and intent back completes the photo step.
        Intent crop = shadowOf(setup).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadowOf(setup).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        name.setText("Ann");
        ((CheckBox) setup.findViewById(ViewIds.syncCheck)).setChecked(true);
        setup.findViewById(ViewIds.submitButton).performClick();
        // Setup works asynchronously, so the test idles until the setup-complete flag is set
        // before checking that the main screen was started.
        TestSession.idleUntil(AppPrefs::isSetupComplete);
        assertEquals(MainActivity.class.getName(), started(setup));
        assertTrue(setup.isFinishing());
        assertEquals("Ann", TestSession.read("users/" + uid + "/userName").getValue());
        // The server maps the phone number to the uid, and the photo is stored under
        // profile_images for that uid.
        assertEquals(uid, TestSession.read("uidByPhone/+16502530006").getValue());
        String photo = (String) TestSession.read("users/" + uid + "/photo").getValue();
        assertTrue(photo, photo.startsWith("profile_images/" + uid + "/"));
        // The saved local profile image is non-empty, and its size is kept to compare with the
        // copy that another user downloads.
        long size = new File(AppPrefs.getProfileImagePath()).length();
        assertTrue(size > 0);
        // The backup made before the wipe was restored during setup.
        assertEquals("hi", repository.findMessage("m1").getContent());

        // another user's app shows Ann's photo
        TestSession.signIn("+16502530008");
        // A user record with only Ann's uid is saved, so the photo dialog has to fetch her
        // picture; the test waits until a local photo path is set and requires the same byte size.
        User ann = new User();
        ann.setUid(uid);
        repository.saveObject(ann);
        Robolectric.buildActivity(ProfilePhotoDialog.class, new Intent().putExtra("uid", uid)).setup();
        TestSession.idleUntil(() -> repository.findUser(uid).getUserLocalPhoto() != null);
        assertEquals(size, new File(repository.findUser(uid).getUserLocalPhoto()).length());
        // and her thumbnail, which her rows load: the picture, 64 px a side
        AuthSession.checkAndDownloadUserThumbImg(ann).subscribe();
        // The thumbnail download was subscribed without handling its result, so the test waits for
        // the stored thumbnail and decodes it to check a 64-pixel width.
        TestSession.idleUntil(() -> repository.findUser(uid).getThumbImg() != null);
        assertEquals(64, ImageUtils.decodeThumb(repository.findUser(uid).getThumbImg()).getWidth());
    }
}
