package com.info.mymessenger.extensions;

import android.app.Activity;
import android.os.Bundle;

// Closes itself as soon as it is created
public final class ExitAndRemoveFromRecentAppsDummyActivity extends Activity {

    /**
     * Finishes before any layout is set, so this activity never draws anything on screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Activity throws if super.onCreate is skipped, even when the activity finishes at once.
        super.onCreate(savedInstanceState);
        finish();
    }
}
