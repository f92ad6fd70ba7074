/*
 * Static accessors over one SharedPreferences file, plus a few values read from Firebase Auth and
 * the Realm store. Most keys have a getter and a setter. Each getter supplies the default used
 * when the key is missing, which is also what it returns after logout clears the file. The admin
 * and default users are built here as unsaved objects when no stored one exists.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;

import java.util.Locale;

import app.status.AuthSession;
import io.realm.Realm;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

/**
 * The app's stored settings (the default preferences, which the settings screens write too) and
 * the signed-in user's own details.
 */
public final class AppPrefs {

    private AppPrefs() {
    }

    private static SharedPreferences prefs() {
        Context context = MyApp.getContext();
        // Looked up on every call rather than cached; the writes below use apply, which updates
        // the in-memory copy at once and writes to disk in the background.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** The signed-in user's number in international form, or "" when signed out. */
    public static String getPhoneNumber() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Firebase gives a null phone for an account without a linked number, so both missing
        // cases become "".
        return user == null || user.getPhoneNumber() == null ? "" : user.getPhoneNumber();
    }

    /** The region of the signed-in user's number (such as "US"), used to read local numbers. */
    public static String getCountryCode() {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.createInstance(MyApp.getContext());
            // The "ZZ" region assumes no country, so parsing succeeds only for numbers in + form;
            // for example, a number starting +44 yields "GB".
            String region = util.getRegionCodeForNumber(util.parse(getPhoneNumber(), "ZZ"));
            if (region != null) return region;
        } catch (Exception e) {
            // not signed in or not a valid number: fall back to the device's region
        }
        // Reached when the parse throws, as with the "" of a signed-out user, or when no region
        // matches the number.
        return Locale.getDefault().getCountry();
    }

    /** The signed-in user as a contact. */
    public static User getCurrentUser() {
        // A new, unsaved User holding only the uid and phone; its other fields keep their
        // defaults, so it is not the stored profile.
        User user = new User();
        user.setUid(AuthSession.getUid());
        user.setPhone(getPhoneNumber());
        return user;
    }

    public static void setContactSynced(boolean synced) {
        prefs().edit().putBoolean("contact_synced", synced).apply();
    }

    public static void setLastSyncContacts(long time) {
        prefs().edit().putLong("last_sync_contacts", time).apply();
    }

    /** Whether the push token was saved on the server. */
    public static boolean isTokenSaved() {
        return prefs().getBoolean("token_saved", false);
    }

    public static void setTokenSaved(boolean saved) {
        prefs().edit().putBoolean("token_saved", saved).apply();
    }

    /** Whether the contacts were synced (ContactSyncHelper.syncContacts). */
    public static boolean isContactSynced() {
        return prefs().getBoolean("contact_synced", false);
    }

    /** Whether the contacts are to be synced again on the next start of the home screen. */
    public static boolean isForceRefresh() {
        return prefs().getBoolean("force_refresh", false);
    }

    /** Whether the admin's statuses were imported (done once). */
    public static boolean isAdminStatusLoaded() {
        return prefs().getBoolean("admin_status_loaded", false);
    }

    public static void markAdminStatusLoaded() {
        prefs().edit().putBoolean("admin_status_loaded", true).apply();
    }

    /** Whether the app's version was written on the server. */
    public static boolean isAppVersionChecked() {
        return prefs().getBoolean("app_version_checked", false);
    }

    public static void setAppVersionChecked(boolean checked) {
        prefs().edit().putBoolean("app_version_checked", checked).apply();
    }

    /** Whether the battery optimisation prompt is still to be shown. */
    public static boolean shouldAskBattery() {
        // Defaults to true, so the prompt shows until markBatteryPromptShown or
        // setIgnoreBatteryOptimization(true) writes false.
        return prefs().getBoolean("ask_battery", true);
    }

    public static void markBatteryPromptShown() {
        prefs().edit().putBoolean("ask_battery", false).apply();
    }

    /** Whether the messages left on the server from before this install were deleted. */
    public static boolean isDeletedOldMessagesFetched() {
        return prefs().getBoolean("deleted_old_messages", false);
    }

    public static void setDeletedOldMessagesFetched(boolean fetched) {
        prefs().edit().putBoolean("deleted_old_messages", fetched).apply();
    }

    /** Whether new messages, deletions, groups and calls are fetched while a screen is open. */
    public static boolean isSyncEnabled() {
        // Defaults to true, so syncing is on unless it was turned off.
        return prefs().getBoolean("sync_enabled", true);
    }

    /** Whether the app lock is on. */
    public static boolean isLockEnabled() {
        return prefs().getBoolean("app_lock", false);
    }

    /** Minutes in the background after which the app locks; 0 locks on every return. */
    public static int getLockDuration() {
        // The value is kept as a string and parsed here; for example, "5" gives 5.
        return Integer.parseInt(prefs().getString("lock_duration", "0"));
    }

    /** When the app last went to the background. */
    public static long getLockTime() {
        // 0 until a time is first written.
        return prefs().getLong("lock_time", 0);
    }

    public static void setLockTime(long time) {
        prefs().edit().putLong("lock_time", time).apply();
    }

    /** The presence last reported to the server, a {@link state.ConnectionState} value. */
    public static int getConnectionState() {
        // Defaults to UNKNOWN until a state is first written.
        return prefs().getInt("connection_state", state.ConnectionState.UNKNOWN);
    }

    public static void setConnectionState(int connectionState) {
        prefs().edit().putInt("connection_state", connectionState).apply();
    }

    /** The admin account whose statuses every user sees: its stored user, else one named after the app. */
    public static User getAdminUser(Context context) {
        // The uid comes from a string resource, so it is fixed for each build.
        return admin(context, context.getString(R.string.adminId));
    }

    /** The admin account of this server (a second admin id), as {@link #getAdminUser}. */
    public static User getLocalAdminUser(Context context) {
        return admin(context, context.getString(R.string.adminId_local));
    }

    private static User admin(Context context, String uid) {
        // A stored user wins; the fallback is never saved, so each call with an unknown uid builds
        // a new one.
        User user = ChatRepository.getInstance().findUser(uid);
        if (user != null) return user;
        user = new User();
        user.setUid(uid);
        user.setUserName(context.getString(R.string.app_name));
        return user;
    }

    /** A user for statuses whose owner is not stored: no uid, named "Unknown". */
    public static User getDefaultUser() {
        User user = new User();
        user.setUid("");
        user.setUserName(MyApp.getContext().getString(R.string.unknown));
        return user;
    }

    /** The chosen theme: 1 dark, 2 light, anything else (0) follows the system. */
    public static int getThemeMode() {
        return prefs().getInt("theme_mode", 0);
    }

    public static void setThemeMode(int mode) {
        prefs().edit().putInt("theme_mode", mode).apply();
    }

    /** Records that the user accepted the privacy policy. */
    public static void setPolicyAccepted(Boolean accepted) {
        // A null argument is stored as false.
        prefs().edit().putBoolean("policy_accepted", Boolean.TRUE.equals(accepted)).apply();
    }

    public static void markIntroSeen() {
        // Nothing here sets this back to false except the clear in logout.
        prefs().edit().putBoolean("intro_seen", true).apply();
    }

    public static boolean isIntroSeen() {
        return prefs().getBoolean("intro_seen", false);
    }

    public static boolean isPolicyAccepted() {
        return prefs().getBoolean("policy_accepted", false);
    }

    /** Whether first-run profile setup was finished (the profile is saved on the server). */
    public static boolean isSetupComplete() {
        return prefs().getBoolean("setup_complete", false);
    }

    public static void setSetupComplete(boolean complete) {
        prefs().edit().putBoolean("setup_complete", complete).apply();
    }

    /** The signed-in user's own name, as last saved. */
    public static String getUsername() {
        return prefs().getString("username", "");
    }

    public static void setUsername(String username) {
        prefs().edit().putString("username", username).apply();
    }

    /** The signed-in user's own status text, as last saved. */
    public static String getStatus() {
        return prefs().getString("status", "");
    }

    public static void setStatus(String status) {
        prefs().edit().putString("status", status).apply();
    }

    /** The local file of the user's own profile photo, "" without one. */
    public static String getProfileImagePath() {
        return prefs().getString("profile_image_path", "");
    }

    public static void setProfileImagePath(String path) {
        prefs().edit().putString("profile_image_path", path).apply();
    }

    public static String getWallpaperPath() {
        return prefs().getString("wallpaper_path", "");
    }

    /** The chat wallpaper's file; "" is the default wallpaper. */
    public static void setWallpaperPath(String path) {
        prefs().edit().putString("wallpaper_path", path).apply();
    }

    /** The new-message sound's Uri (the notification settings' key), "" for the default. */
    public static String getRingtone() {
        return prefs().getString("notifications_new_message_ringtone", "");
    }

    public static void setRingtone(String ringtone) {
        prefs().edit().putString("notifications_new_message_ringtone", ringtone).apply();
    }

    /** Whether the user asked not to be reminded of battery optimisation (the home screen's prompt). */
    public static boolean isIgnoreBatteryOptimization() {
        // Shares the ask_battery key with shouldAskBattery, inverted: ignoring means not asking.
        return !shouldAskBattery();
    }

    public static void setIgnoreBatteryOptimization(boolean ignore) {
        // Passing true has the same effect as markBatteryPromptShown.
        prefs().edit().putBoolean("ask_battery", !ignore).apply();
    }

    /** Signs out and clears the local chats and every setting; the chat backup file stays. */
    public static void logout(Context context) {
        FirebaseAuth.getInstance().signOut();
        // Deletes every Realm object in one transaction; try-with-resources then closes this Realm
        // instance.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.deleteAll());
        }
        // After the clear, every getter returns its default again; for example, isSetupComplete
        // gives false and shouldAskBattery gives true.
        prefs().edit().clear().apply();
    }
}
