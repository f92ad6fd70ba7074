/*
 * Stand-in for Play services location's FusedLocationProviderClient: the fixes come from Android's
 * LocationManager (its GPS provider), which a run or a test sets.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Passes the next fixes (at most the request's number) to the callback on the looper, or this thread's. */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        int[] left = {request.getNumUpdates()};
        LocationListener listener = location -> {
            if (--left[0] == 0) removeLocationUpdates(callback);
            callback.onLocationResult(new LocationResult(location));
        };
        listeners.put(callback, listener);
        // Listens to the GPS provider alone, with no minimum time or distance, and ignores the
        // request's priority, where the real client fuses several sources.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener,
                looper != null ? looper : Looper.myLooper());
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) locationManager.removeUpdates(listener);
    }
}
