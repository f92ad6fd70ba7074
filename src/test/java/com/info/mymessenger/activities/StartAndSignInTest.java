/*
 * Covers how the app routes at launch and how phone sign-in works. Every test begins past the
 * intro and policy unless it clears preferences. start() opens SplashActivity from the launcher
 * intent, and the helpers read the next started activity and the latest dialog, and press its
 * buttons. The sign-in tests type a number, tick consent, confirm, then type the code TestSession
 * issued for that number, and the result is checked through FirebaseAuth. The routing cases cover
 * theme, first run, permissions, setup and the kept language.
 */
package com.info.mymessenger.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.credentials.HintPickerActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.hbb20.CountryCodePicker;
import com.info.mymessenger.activities.authentication.AuthenticationActivity;
import com.info.mymessenger.activities.main.MainActivity;
import com.info.mymessenger.activities.setup.SetupUserActivity;
import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;

import app.chat.AppPrefs;
import app.chat.Permissions;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.TestSession;

/** The start screen's routing, and signing in by phone in the sign-in screens. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {

    @Before
    public void pastTheIntroAndPolicy() {
        // Skips the first-run screens so start() reaches routing; the theme test clears these
        // flags to see those screens again.
        AppPrefs.markIntroSeen();
        AppPrefs.setPolicyAccepted(true);
    }

    /** Opens the app as the launcher does. */
    private static Activity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Every routing test relies on the launcher target being SplashActivity, so this is
        // checked before building it.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static Dialog dialog() {
        // Only the most recently shown dialog is seen.
        return ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(int which) {
        // A dialog may be a platform or an AppCompat AlertDialog, which share no getButton type,
        // so it is cast to whichever it is.
        Dialog d = dialog();
        (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(which)).performClick();
        // Idling lets the work the button starts finish before the next assertion.
        TestSession.idle();
    }

    private static AuthenticationActivity signInScreen() {
        return Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
    }

    /** Types the number, ticks the consent box if asked, and confirms the number in the dialog. */
    private static void submit(Activity a, String number, boolean consent) {
        ((TextView) a.findViewById(R.id.phone_et)).setText(number);
        ((CheckBox) a.findViewById(R.id.policy_cb)).setChecked(consent);
        a.findViewById(R.id.submit_btn).performClick();
        // Without consent the confirmation is never pressed; the refusal test relies on that.
        if (consent) press(Dialog.BUTTON_POSITIVE);
        TestSession.idle();
    }

    private static void typeCode(Activity a, String code) {
        ((TextView) a.findViewById(R.id.otpInput)).setText(code);
        // Setting the text alone is enough to submit the code, and idling lets the verification
        // finish.
        TestSession.idle();
    }

    @Test
    public void startAppliesTheStoredThemeAndSendsASignedOutUserToSignIn() throws Exception {
        // A night-mode change relaunches the open screens it changes; Android skips finishing ones,
        // Robolectric does not. So the device already shows the mode chosen, and the screens
        // earlier runs left open are forgotten.
        Field open = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private and static, so it is made accessible and read with get(null).
        open.setAccessible(true);
        // Each qualifier matches the mode stored: stored 2 on notnight gives MODE_NIGHT_NO, 1 on
        // night gives MODE_NIGHT_YES, and 0 gives MODE_NIGHT_FOLLOW_SYSTEM.
        String[] device = {"+notnight", "+night", "+night"};
        int[][] modes = {{2, AppCompatDelegate.MODE_NIGHT_NO}, {1, AppCompatDelegate.MODE_NIGHT_YES},
                {0, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM}};
        for (int i = 0; i < modes.length; i++) {
            ((Collection<?>) open.get(null)).clear();
            RuntimeEnvironment.setQualifiers(device[i]);
            AppPrefs.setThemeMode(modes[i][0]);
            Activity splash = start();
            // By the time start() returns, the stored value has become the default night mode.
            assertEquals(modes[i][1], AppCompatDelegate.getDefaultNightMode());
            Intent signIn = shadowOf(splash).getNextStartedActivity();
            assertEquals(AuthenticationActivity.class.getName(), signIn.getComponent().getClassName());
            // in a new, emptied task: back reaches no screen of a logged-out user
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, signIn.getFlags());
            // The splash finishes after routing.
            assertTrue(splash.isFinishing());
        }

        // A first start: the intro, then the policy to accept.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        ((Collection<?>) open.get(null)).clear();
        // With preferences cleared neither flag is set, so the intro comes first; once it is
        // marked seen, the policy screen is next.
        assertEquals(AppIntro.class.getName(), next(start()));
        AppPrefs.markIntroSeen();
        ((Collection<?>) open.get(null)).clear();
        assertEquals(AgreePrivacyPolicyActivity.class.getName(), next(start()));
    }

    /** The app as a start after Hindi was chosen finds it: the language is kept before it starts. */
    public static class HindiKept extends MyApp {
        @Override
        protected void attachBaseContext(Context base) {
            // Committed before super.attachBaseContext, so the language is already stored when
            // MyApp attaches its context.
            base.getSharedPreferences("localization", Context.MODE_PRIVATE).edit().putString("language", "hi").commit();
            super.attachBaseContext(base);
        }
    }

    @Test
    @Config(application = HindiKept.class)
    public void theKeptLanguageShowsFromTheStart() {
        assertEquals(AuthenticationActivity.class.getName(), next(start()));
        // The submit button shows the Hindi string, so the kept language applies from launch.
        assertEquals("आगे", ((TextView) signInScreen().findViewById(R.id.submit_btn)).getText().toString());
    }

    @Test
    public void missingPermissionsAreAskedForAgainUntilTheUserCloses() {
        TestSession.signIn("+16502530040");
        Activity splash = start();
        // A signed-in user is asked for Permissions.REQUIRED_PERMISSIONS at start, and the arrays
        // are compared in order.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(Permissions.REQUIRED_PERMISSIONS, asked.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so a denial needs an explicit
        // fill with PERMISSION_DENIED.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);

        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals(splash.getString(R.string.you_have_to_grant_permissions), message());
        press(Dialog.BUTTON_POSITIVE);
        // The positive button asks again with a new request, so the last request object changes.
        assertNotSame(asked, shadowOf(splash).getLastRequestedPermission());

        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // After a second denial the negative button closes the app, and the splash finishes.
        press(Dialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSignedInUserWhoGrantsThePermissionsIsSetUpFirstThenGoesHome() {
        TestSession.signIn("+16502530041");
        Activity splash = start();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Both the app's grant state and the result array say granted; the zeros of a new array
        // mean PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        // Until setup is marked complete a signed-in user goes to SetupUserActivity; after that,
        // start() leads to MainActivity.
        assertEquals(SetupUserActivity.class.getName(), next(splash));

        AppPrefs.setSetupComplete(true);
        assertEquals(MainActivity.class.getName(), next(start()));
    }

    @Test
    public void aNumberAndItsCodeSignIn() {
        AuthenticationActivity a = signInScreen();
        submit(a, "6502530042", true);
        // The ten digits typed are shown with +1 in front, so 6502530042 becomes +16502530042.
        assertEquals(a.getString(R.string.enter_the_otp_sent_to, "+16502530042"),
                ((TextView) a.findViewById(R.id.otpSentToText)).getText().toString());
        // TestSession.code gives the code issued for that full number.
        typeCode(a, TestSession.code("+16502530042"));
        assertEquals("+16502530042", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        assertEquals(SplashActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyLetteredInvalidOrUnconsentedNumbersAreRefused() {
        AuthenticationActivity a = signInScreen();
        String correct = a.getString(R.string.enter_correct_number);
        // Empty, dashed and three-digit input are all refused with enter_correct_number; the toast
        // is reset each time so a stale one cannot pass the next check.
        for (String number : new String[] {"", "650-253-0043", "123"}) {
            submit(a, number, true);
            assertEquals(correct, ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        submit(a, "6502530043", false);
        assertEquals("Please agree to our privacy policy and terms and condition", ShadowToast.getTextOfLatestToast());
        // Without consent no code screen appears and no code is issued for the number.
        assertTrue(a.findViewById(R.id.otpInput) == null && TestSession.code("+16502530043") == null);
    }

    @Test
    public void aWrongCodeIsRefused() {
        AuthenticationActivity a = signInScreen();
        submit(a, "6502530044", true);
        String right = TestSession.code("+16502530044");
        // Only the first digit changes, 1 to 2 or anything else to 1, so 123456 becomes 223456:
        // same length, surely wrong.
        typeCode(a, (right.charAt(0) == '1' ? "2" : "1") + right.substring(1));
        assertEquals(a.getString(R.string.invalid_verification_code), message());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The code field stays enabled for another try.
        assertTrue(a.findViewById(R.id.otpInput).isEnabled());
    }

    @Test
    public void cancellingTheCodeGoesBackAndAnotherNumberSignsIn() {
        AuthenticationActivity a = signInScreen();
        submit(a, "6502530045", true);
        // Back during code entry asks for confirmation; the positive button returns to the number
        // form, where a second number then signs in.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(a.getString(R.string.cancel_verification_confirmation_message), message());
        press(Dialog.BUTTON_POSITIVE);
        submit(a, "6502530046", true);
        typeCode(a, TestSession.code("+16502530046"));
        assertEquals("+16502530046", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        assertEquals(SplashActivity.class.getName(), next(a));
    }

    @Test
    public void theHintPickerFillsTheDevicesNumberAndCountry() {
        // An Italian number keeps the leading zero of its national part, and signs in as it is.
        for (String[] device : new String[][] {{"07911 123456", "gb", "7911123456", "44", "+447911123456"},
                {"06 1234 5678", "it", "0612345678", "39", "+390612345678"}}) {
            // Each row holds the line number, the SIM country, the digits expected in the field,
            // the country code expected, and the number the code is issued for; the British 07911
            // 123456 becomes 7911123456 with 44.
            TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
            shadowOf(telephony).setLine1Number(device[0]);
            shadowOf(telephony).setSimCountryIso(device[1]);
            AuthenticationActivity a = signInScreen();
            Intent asked = shadowOf(a).getNextStartedActivity();
            assertEquals(HintPickerActivity.class.getName(), asked.getComponent().getClassName());
            // The hint picker really runs with the captured intent, and its result comes back
            // under the request code of the sign-in screen's intent sender.
            ShadowActivity picker = shadowOf(Robolectric.buildActivity(HintPickerActivity.class, asked).setup().get());
            shadowOf(a).callOnActivityResult(shadowOf(a).getLastIntentSenderRequest().requestCode,
                    picker.getResultCode(), picker.getResultIntent());
            assertEquals(device[2], ((TextView) a.findViewById(R.id.phone_et)).getText().toString());
            assertEquals(device[3], ((CountryCodePicker) a.findViewById(R.id.cp)).getSelectedCountryCode());
            submit(a, device[2], true);
            // A code exists for the full international number, so submitting the field as filled
            // sends the code to that number.
            assertNotNull(TestSession.code(device[4]));
        }
    }
}
