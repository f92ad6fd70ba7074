/*
 * The unlock button calls unlock, which either unlocks at once or opens the system credential
 * screen and waits for its answer in onActivityResult. Both paths end in onUnlocked, which stores
 * the current time through AppPrefs.setLockTime and finishes.
 */
package com.info.mymessenger.activities;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.my_messenger.R;

import app.chat.AppPrefs;
import views.ViewIds;

/**
 * The app lock: it covers the app until the user confirms the device's screen lock (a device
 * without one just unlocks). Back leaves the app locked in the background.
 */
public class LockscreenActivity extends AppCompatActivity {
    /**
     * Matched in onActivityResult to recognise the credential screen's answer.
     */
    private static final int CONFIRM_REQUEST = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockscreen);
        findViewById(ViewIds.unlockButton).setOnClickListener(v -> unlock());
    }

    private void unlock() {
        KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // createConfirmDeviceCredentialIntent can itself return null, and that case is handled
        // like a device with no secure lock.
        Intent confirm = keyguard.isDeviceSecure()
                ? keyguard.createConfirmDeviceCredentialIntent(getString(R.string.app_name), getString(R.string.unlock_to_continue))
                : null;
        if (confirm == null) {
            onUnlocked();
        } else {
            startActivityForResult(confirm, CONFIRM_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed confirmation keeps the lock screen up, so the button can be tried
        // again.
        if (requestCode == CONFIRM_REQUEST && resultCode == RESULT_OK) {
            onUnlocked();
        }
    }

    private void onUnlocked() {
        AppPrefs.setLockTime(System.currentTimeMillis());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so the lock screen is still
        // on top when the app comes back.
        moveTaskToBack(true);
    }
}
