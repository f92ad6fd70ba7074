// Stand-in for Play Core's AppUpdateType (see AppUpdateManagerFactory).
package com.google.android.play.core.install.model;

public interface AppUpdateType {
    int FLEXIBLE = 0, IMMEDIATE = 1;
}
