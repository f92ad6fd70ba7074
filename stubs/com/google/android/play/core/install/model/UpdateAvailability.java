// Stand-in for Play Core's UpdateAvailability (see AppUpdateManagerFactory).
package com.google.android.play.core.install.model;

public interface UpdateAvailability {
    int UNKNOWN = 0, UPDATE_NOT_AVAILABLE = 1, UPDATE_AVAILABLE = 2;
}
