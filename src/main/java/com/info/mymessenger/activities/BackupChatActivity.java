/*
 * Shows when the chats were last backed up and writes a new backup on each tap, then refreshes
 * that text. The time shown is the backup file's last-modified time, so it reflects the file on
 * disk rather than a stored record.
 */
package com.info.mymessenger.activities;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.my_messenger.R;

import java.io.File;
import java.io.IOException;

import utils.BackupManager;

/** Backs up the chats to the backup file, which first-run setup offers to restore. */
public class BackupChatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_chat);
        showLastBackup();
        findViewById(R.id.backupButton).setOnClickListener(v -> {
            try {
                // The backup runs in the click handler, on the main thread. An IOException shows a
                // generic error toast, and the text is still refreshed afterwards.
                new BackupManager(this).backup();
            } catch (IOException e) {
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            }
            showLastBackup();
        });
    }

    private void showLastBackup() {
        // isFile is false both when no backup exists and when the path is a directory; either case
        // shows the no-backup text.
        File backup = BackupManager.getBackupFile(this);
        ((TextView) findViewById(R.id.lastBackupText)).setText(backup.isFile()
                ? getString(R.string.last_backup, DateUtils.formatDateTime(this, backup.lastModified(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME))
                : getString(R.string.no_backup_yet));
    }
}
