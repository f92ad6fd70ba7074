package com.info.mymessenger.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import com.info.mymessenger.activities.authentication.AuthenticationActivity;
import com.info.mymessenger.activities.main.MainActivity;
import com.info.mymessenger.activities.setup.SetupUserActivity;
import com.my_messenger.R;

import app.chat.AppPrefs;
import app.chat.DialogButtonBuilder;
import app.chat.Permissions;

import app.status.AuthSession;

/**
 * Entry screen. It applies the saved theme mode, then sends the user to the intro, the policy,
 * authentication, the permission request or home, and always finishes itself afterwards.
 */
public class SplashActivity extends AppCompatActivity {
    private static final int PERMISSIONS_REQUEST = 451;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme mode 1 forces dark and 2 forces light. Any other stored value, including 0,
        // follows the system setting.
        if(AppPrefs.getThemeMode() == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        else if(AppPrefs.getThemeMode() == 2) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }

        // A first start shows the intro, which comes back here, then the privacy policy to accept,
        // which goes on to the permissions and sign-in itself. A user who is not logged in goes to
        // authentication before permissions are checked.
        if (!AppPrefs.isIntroSeen()) {
            openFirstRun(AppIntro.class);
        } else if (!AppPrefs.isPolicyAccepted()) {
            openFirstRun(AgreePrivacyPolicyActivity.class);
        } else if (!AuthSession.isLoggedIn()) {
            openAuthentication();
        } else if (!Permissions.hasRequiredPermissions(this)) {
            requestPermissions();
        }
        else {
            openHome();
        }
    }

    /**
     * When every permission is granted, login state is checked again before routing, so either
     * destination can follow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST) {
            return;
        }

        if (Permissions.allGranted(grantResults)) {
            if (AuthSession.isLoggedIn()) {
                openHome();
            } else {
                openAuthentication();
            }
        } else {
            // If any permission is denied, a dialog appears. Its OK button asks again and its
            // other button finishes the activity.
            showPermissionDeniedDialog();
        }
    }

    private void showPermissionDeniedDialog() {
        DialogButtonBuilder positiveButton = DialogButtonBuilder.wrap((dialog, which) -> requestPermissions());
        DialogButtonBuilder negativeButton = DialogButtonBuilder.wrap((dialog, which) -> finish());

        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.missing_permissions)
                .setMessage(R.string.you_have_to_grant_permissions)
                .setPositiveButton(R.string.ok, positiveButton)
                .setNegativeButton(R.string.no_close_the_app, negativeButton)
                .create();

        positiveButton.attach(dialog);
        negativeButton.attach(dialog);
        dialog.show();
    }

    private void openFirstRun(Class<?> screen) {
        startActivity(new Intent(this, screen));
        finish();
    }

    /**
     * Authentication starts in a new, emptied task (CLEAR_TASK needs NEW_TASK), so back returns
     * neither to this screen nor to the screens a logged-out user left.
     */
    private void openAuthentication() {
        Intent intent = new Intent(this, AuthenticationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Home means the main screen once setup is complete, and user setup first otherwise.
     */
    private void openHome() {
        final Intent intent;
        if (AppPrefs.isSetupComplete()) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, SetupUserActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * The answer comes back to onRequestPermissionsResult under PERMISSIONS_REQUEST.
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions(
                this, Permissions.REQUIRED_PERMISSIONS,
                PERMISSIONS_REQUEST
        );
    }
}
