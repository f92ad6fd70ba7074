/* Stand-in for Play services location's LocationResult: one fix. */
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    /**
     * Holds one fix, not the real result's list of locations.
     */
    private final Location lastLocation;

    LocationResult(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
