/*
 * Shows the update screen, whose button opens the update link held in a string resource and shows
 * an error toast if starting it throws. While resumed it listens on the default EventBus for an
 * ExitEvent, which sends the user back to MainActivity and closes this screen.
 */
package com.info.mymessenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.info.mymessenger.activities.main.MainActivity;
import com.my_messenger.R;

import helpers.CallActionType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.ExitEvent;

import views.ViewIds;

public final class UpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update);

        findViewById(ViewIds.updateButton)
                .setOnClickListener(v -> {
                    try {
                        startActivity(CallActionType.urlIntent(
                                getString(R.string.update_app_link)
                        ));
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register in onResume, so an ExitEvent reaches this screen only while it
        // is in the foreground.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void exitActivity(ExitEvent data) {
        final Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity in the task, so this screen
        // does not stay on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
