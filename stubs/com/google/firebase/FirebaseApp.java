// Stand-in for the Firebase SDK's FirebaseApp (the SDK is not served here). Each
// initializeApp(Context) starts a new default app with its own empty in-memory database and a
// fresh local storage folder.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** Creates a new app, makes it the default one and returns it: a fresh, empty server. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        defaultApp = new FirebaseApp(app != null ? app : context);
        return defaultApp;
    }

    /** The default app; one without a context (storage under java.io.tmpdir) if none was made. */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            // Makes an app without a context, where the real getInstance throws
            // IllegalStateException when no default app was initialized.
            defaultApp = new FirebaseApp(null);
        }
        return defaultApp;
    }

    /** The context given to initializeApp, or null for an app made without one. */
    public Context getApplicationContext() {
        return context;
    }
}
