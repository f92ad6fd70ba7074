/*
 * Robolectric tests drive each settings screen through its real UI and check what it stores and
 * starts. A preference fragment is added to a bare themed host activity, then rows or buttons are
 * clicked, and dialogs are answered through the latest dialog shown. Results are checked in
 * AppPrefs, default shared preferences, the session's remote data, Realm and the intents the host
 * started. The helpers share one static controller, so host must run before recreated. Each click
 * is followed by TestSession.idle so that posted work finishes before the assertions.
 */
package com.info.mymessenger.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.model.Image;
import com.google.firebase.auth.FirebaseAuth;
import com.info.mymessenger.PolicyTermActivity;
import com.info.mymessenger.activities.SplashActivity;
import com.info.mymessenger.activities.BackupChatActivity;
import com.info.mymessenger.activities.ProfilePhotoActivity;
import com.info.mymessenger.faqs.FaqActivity;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import io.realm.Realm;

import app.chat.AppPrefs;
import app.chat.ChatRepository;
import app.chat.ImageUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.TestSession;
import utils.BackupManager;

/** The settings screens, each shown in a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that the AppCompat delegate and the
            // fragments' views inflate under an AppCompat-derived theme.
            setTheme(R.style.Theme_MaterialComponents_DayNight_DarkActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * host overwrites this on every call, so recreated always reads from the activity that the
     * latest host call built.
     */
    private static ActivityController<Host> controller;

    private static Host host(Fragment fragment) {
        // setup has already resumed the activity, so the fragment is added to a live activity.
        // commitNow attaches it at once, which lets callers use requireView right after this
        // returns.
        controller = Robolectric.buildActivity(Host.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TestSession.idle();
        return controller.get();
    }

    /** The screen's fragment, in the activity as recreated after a theme or language change. */
    private static ChatSettingsPreferenceFragment recreated() {
        // This takes the first fragment in the manager, which is the one host added, because the
        // activity may have been replaced since host returned.
        return (ChatSettingsPreferenceFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    /** Picks the option in the radio dialog the preference opens. */
    private static void choose(PreferenceFragmentCompat fragment, String key, int option) {
        click(fragment, key);
        // The option is a view ID inside the dialog's own layout, such as a radio button, so it is
        // looked up on the dialog rather than on the screen.
        dialog().findViewById(option).performClick();
        TestSession.idle();
    }

    private static void click(PreferenceFragmentCompat fragment, String key) {
        fragment.findPreference(key).performClick();
        TestSession.idle();
    }

    private static AlertDialog dialog() {
        // The cast fails if the newest dialog is not an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String pref(String key) {
        // Returns null for an unset key, so a test can tell a cleared value ("") apart from one
        // that was never written.
        return PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString(key, null);
    }

    /** Types the text into the dialog the button opens, and confirms it. */
    private static void edit(View button, String text) {
        button.performClick();
        ((EditText) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(text);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSession.idle();
    }

    /** Answers the activity the host started last with the result of the started activity. */
    private static void answer(Host host, Activity started) {
        ShadowActivity shadow = shadowOf(started);
        // getNextStartedActivityForResult removes the host's pending request, and replaying its
        // intent lets the host match the request code. The result code and data come from whatever
        // the started activity passed to setResult.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
        TestSession.idle();
    }

    private static File image(String name) throws Exception {
        // The file goes in the cache dir, and the same name is overwritten. The 8x8 PNG is a real
        // image that pickers, croppers and decoders can read.
        File file = new File(MyApp.getContext().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void settingsHomeShowsTheProfileOpensEachRowAndLogsOut() throws Exception {
        // The sign-in and the stored name, status and photo path are what the settings header
        // reads when it is created.
        TestSession.signIn("+16502530011");
        AppPrefs.setUsername("Ann");
        AppPrefs.setStatus("Hello");
        AppPrefs.setProfileImagePath(image("home.png").getPath());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSession.idle();
        assertEquals("Ann", ((TextView) settings.findViewById(R.id.nameText)).getText().toString());
        assertEquals("Hello", ((TextView) settings.findViewById(R.id.statusText)).getText().toString());
        ImageView photo = settings.findViewById(R.id.profileImage);
        // The photo is loaded asynchronously, so the test waits for a drawable instead of checking
        // right away.
        TestSession.idleUntil(() -> photo.getDrawable() != null);

        NavController nav = Navigation.findNavController(settings, R.id.nav_host_fragment);
        // Each pair is a row view ID and the navigation destination that row must open.
        int[][] rows = {{R.id.tv_profile, R.id.profilePreferenceFragment}, {R.id.tv_about, R.id.aboutFragment2},
                {R.id.tv_chat, R.id.chatSettingsPreferenceFragment2}, {R.id.tv_notifications, R.id.notificationPreferenceFragment},
                {R.id.tv_security, R.id.securityPreferencesFragment}};
        for (int[] row : rows) {
            settings.findViewById(row[0]).performClick();
            TestSession.idle();
            assertEquals(row[1], nav.getCurrentDestination().getId());
            // Popping back after each row returns to the home destination, so every click starts
            // from the same place.
            nav.popBackStack();
            TestSession.idle();
        }
        // FAQ, terms and privacy start activities instead of navigating. Terms and privacy use the
        // same activity, and only the "value" extra ("0" or "1") tells them apart.
        settings.findViewById(R.id.tv_faq).performClick();
        assertEquals(FaqActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.tv_terms).performClick();
        assertEquals("0", shadowOf(settings).getNextStartedActivity().getStringExtra("value"));
        settings.findViewById(R.id.tv_privacy_policy).performClick();
        Intent policy = shadowOf(settings).getNextStartedActivity();
        assertEquals(PolicyTermActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("1", policy.getStringExtra("value"));

        // Log out: signed out, chats and settings gone, back at the start screen.
        ChatRepository.getInstance().saveObject(new Message());
        settings.findViewById(R.id.tv_logout).performClick();
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", AppPrefs.getUsername());
        try (Realm realm = Realm.getDefaultInstance()) {
            assertTrue(realm.where(Message.class).findAll().isEmpty());
        }
        assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void profileNameStatusAndPhoto() throws Exception {
        String uid = TestSession.signIn("+16502530010");
        AppPrefs.setUsername("Ann");
        AppPrefs.setStatus("Hello");
        ProfilePreferenceFragment profile = new ProfilePreferenceFragment();
        Host host = host(profile);
        View view = profile.requireView();
        assertEquals("Ann", ((TextView) view.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("Hello", ((TextView) view.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("+16502530010", ((TextView) view.findViewById(R.id.tv_phone_number)).getText().toString());

        View name = view.findViewById(R.id.image_button_edit_username);
        // An empty name is turned down with a toast, and nothing is written.
        edit(name, "");
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());
        ConnectivityManager network = host.getSystemService(ConnectivityManager.class);
        // The current network info is kept so that it can be restored after the offline case.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the edit stops at the connectivity check, and the stored name
        // stays unchanged.
        shadowOf(network).setActiveNetworkInfo(null);
        edit(name, "Bob");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", AppPrefs.getUsername());
        shadowOf(network).setActiveNetworkInfo(online);
        // With the network back, one confirm updates the remote user node, AppPrefs and the
        // visible label.
        edit(name, "Bob");
        assertEquals("Bob", TestSession.read("users/" + uid + "/userName").getValue());
        assertEquals("Bob", AppPrefs.getUsername());
        assertEquals("Bob", ((TextView) view.findViewById(R.id.tv_username)).getText().toString());
        edit(view.findViewById(R.id.status_edit_icon), "Busy");
        assertEquals("Busy", TestSession.read("users/" + uid + "/status").getValue());
        assertEquals("Busy", AppPrefs.getStatus());

        // the photo: picked, cropped, compressed and uploaded
        view.findViewById(R.id.image_button_change_user_profile).performClick();
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(new Image(image("me.png").getPath()));
        // The picker's answer is a list of Image under "selectedImages". Receiving it makes the
        // fragment start the cropper for a result.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedImages", picked));
        TestSession.idle();
        // peek leaves the crop request pending so that answer can take it and reply to the same
        // request.
        Intent crop = shadowOf(host).peekNextStartedActivityForResult().intent;
        answer(host, Robolectric.buildActivity(CropImageActivity.class, crop).create().get());
        // Compressing and uploading finish asynchronously, so the toast marks the end of the flow.
        TestSession.idleUntil(() -> "Profile photo changed".equals(ShadowToast.getTextOfLatestToast()));
        String photo = (String) TestSession.read("users/" + uid + "/photo").getValue();
        assertTrue(photo, photo.startsWith("profile_images/" + uid + "/"));
        assertTrue(new File(AppPrefs.getProfileImagePath()).length() > 0);
        // The thumbnail is stored as an encoded string, and decoding it yields a 64-pixel-wide
        // bitmap.
        assertEquals(64, ImageUtils.decodeThumb((String) TestSession.read("users/" + uid + "/thumbImg").getValue()).getWidth());

        view.findViewById(R.id.image_view_user_profile).performClick();
        Intent viewer = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfilePhotoActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the local file path that the upload flow saved.
        assertEquals(AppPrefs.getProfileImagePath(), viewer.getStringExtra("extra_profile_path"));
        Robolectric.buildActivity(ProfilePhotoActivity.class, viewer).setup();
    }

    @Test
    public void chatSettingsWallpaperBackupAndAutoDownload() throws Exception {
        TestSession.signIn("+16502530011");
        Message message = new Message();
        message.setMessageId("m1");
        message.setChatId("bob");
        message.setFromId("bob");
        message.setContent("hi");
        message.setTimestamp("1000");
        // A stored message and chat give the backup screen something to back up.
        ChatRepository.getInstance().insertMessageAndChat(message, null);
        ChatSettingsPreferenceFragment chat = new ChatSettingsPreferenceFragment();
        Host host = host(chat);

        click(chat, "wallpaper_path");
        // The positive button starts choosing a new wallpaper through the cropper.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSession.idle();
        // The cropper itself starts an activity for a result to get its source image. Answering
        // that with a file URI comes first, and then the cropper's own result is passed back to
        // the host.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class,
                shadowOf(host).peekNextStartedActivityForResult().intent).create().get();
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image("wall.png"))));
        answer(host, cropper);
        assertTrue(new File(pref("wallpaper_path")).length() > 0);
        click(chat, "wallpaper_path");
        // The negative button removes the wallpaper, which leaves an empty path in preferences.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSession.idle();
        assertEquals("", pref("wallpaper_path"));

        click(chat, "chat_backup");
        Activity backup = Robolectric.buildActivity(BackupChatActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("No backup yet", ((TextView) backup.findViewById(R.id.lastBackupText)).getText().toString());
        backup.findViewById(R.id.backupButton).performClick();
        // Backing up switches the backup manager on, and the label changes to a last-backup time.
        assertTrue(BackupManager.isEnabled());
        assertTrue(((TextView) backup.findViewById(R.id.lastBackupText)).getText().toString().startsWith("Last backup: "));

        assertEquals("No media", chat.findPreference("auto_download_media").getSummary().toString());
        click(chat, "auto_download_media");
        // Items 0 and 2 of the multi-choice list are toggled on and then confirmed. The summary
        // joins their labels with " , ", and with nothing chosen it reads "No media".
        dialog().getListView().performItemClick(null, 0, 0);
        dialog().getListView().performItemClick(null, 2, 2);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSession.idle();
        assertEquals("Photos , Videos", chat.findPreference("auto_download_media").getSummary().toString());
    }

    @Test
    public void themeAndLanguageApply() throws Exception {
        // AppCompat keeps the activities earlier tests left open, and a night-mode change recreates
        // every one of them: forget them
        Field open = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private and static, so reflection is needed to reach and clear it.
        open.setAccessible(true);
        ((Collection<?>) open.get(null)).clear();
        ChatSettingsPreferenceFragment chat = new ChatSettingsPreferenceFragment();
        Host host = host(chat);
        assertEquals("System default", chat.findPreference("dark_theme").getSummary().toString());
        // each choice recreates the screen
        choose(chat, "dark_theme", R.id.darkButton);
        // Dark maps to MODE_NIGHT_YES and is stored as theme mode 1.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(1, AppPrefs.getThemeMode());
        assertEquals("Dark", recreated().findPreference("dark_theme").getSummary().toString());
        // After each choice the earlier fragment belongs to a destroyed activity, so the fragment
        // is fetched again from the new one.
        choose(recreated(), "dark_theme", R.id.systemDefaultButton);
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertEquals("System default", recreated().findPreference("dark_theme").getSummary().toString());
        choose(recreated(), "app_language", R.id.gujaratiButton);
        // The language change is applied to both the application resources and the recreated
        // activity's resources.
        assertEquals("gu", host.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("gu", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // a screen opened after choosing Hindi is in Hindi
        choose(recreated(), "app_language", R.id.hindiButton);
        // This activity is built only after the language was chosen, so its label shows the Hindi
        // string resource.
        Activity backup = Robolectric.buildActivity(BackupChatActivity.class).setup().get();
        assertEquals("अभी तक कोई बैकअप नहीं", ((TextView) backup.findViewById(R.id.lastBackupText)).getText().toString());
        choose(recreated(), "app_language", R.id.englishButton);
        // Choosing English sets the application locale back to Locale.ENGLISH.
        assertEquals(Locale.ENGLISH, host.getApplicationContext().getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void notificationSoundAndBatteryOptimisation() {
        NotificationPreferenceFragment notifications = new NotificationPreferenceFragment();
        Host host = host(notifications);
        // from Android 8 the sound is the message channel's, set on its system page
        click(notifications, "notifications_new_message_ringtone");
        // The row starts the system channel settings page instead of a ringtone picker.
        Intent channel = shadowOf(host).getNextStartedActivity();
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", channel.getAction());
        assertEquals("Messages_Notifications_ID", channel.getStringExtra("android.provider.extra.CHANNEL_ID"));

        click(notifications, "ignore_battery");
        ((CheckBox) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).performClick();
        assertTrue(AppPrefs.isIgnoreBatteryOptimization());
        assertFalse(AppPrefs.shouldAskBattery());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSession.idle();
        // Confirming the dialog opens the system battery-optimisation settings.
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", shadowOf(host).getNextStartedActivity().getAction());
    }

    @Test
    public void securityTurnsTheLockOnWithItsTime() {
        SecurityPreferencesFragment security = new SecurityPreferencesFragment();
        host(security);
        // The lock is switched on first, and the duration row is then clicked.
        click(security, "app_lock");
        click(security, "lock_duration");
        // Item 2 of the single-choice list applies at once without a confirm button, which stores
        // 5 and sets the summary to "5 minutes".
        dialog().getListView().performItemClick(null, 2, 2);
        TestSession.idle();
        assertTrue(AppPrefs.isLockEnabled());
        assertEquals(5, AppPrefs.getLockDuration());
        assertEquals("5 minutes", security.findPreference("lock_duration").getSummary().toString());
    }

    @Test
    public void aboutLinksAndFaqExpandAndSearch() {
        AboutFragment about = new AboutFragment();
        Host host = host(about);
        View view = about.requireView();
        // The info text is checked only for its leading app name.
        assertTrue(((TextView) view.findViewById(R.id.tv_app_info)).getText().toString().startsWith("My Messenger"));
        // Each contact button starts a view intent whose data is the link or mail address for that
        // button.
        view.findViewById(R.id.email_btn).performClick();
        assertEquals("mailto:support@example.com", shadowOf(host).getNextStartedActivity().getDataString());
        view.findViewById(R.id.website_btn).performClick();
        assertEquals("https://example.com/", shadowOf(host).getNextStartedActivity().getDataString());
        view.findViewById(R.id.twitter_btn).performClick();
        assertEquals("https://twitter.com/example", shadowOf(host).getNextStartedActivity().getDataString());

        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        RecyclerView list = faq.findViewById(R.id.recyclerView);
        // The FAQ list holds five entries, and each row's answer starts hidden.
        assertEquals(5, list.getAdapter().getItemCount());
        View row = list.getChildAt(2);
        assertEquals(View.GONE, row.findViewById(R.id.faqAnswer).getVisibility());
        row.performClick();
        TestSession.idle();
        // The row is looked up again after the click because rebinding the list may replace the
        // child view.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.faqAnswer).getVisibility());

        ((SearchView) faq.findViewById(R.id.faqSearch)).setQuery("backup", false);
        // The filter may apply asynchronously, so the test waits until only one entry is left.
        TestSession.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // The extra idle lets the list lay out and bind the remaining row before its question is
        // read.
        TestSession.idle();
        assertEquals("How do I back up my chats?",
                ((TextView) list.getChildAt(0).findViewById(R.id.faqQuestion)).getText().toString());
    }
}
