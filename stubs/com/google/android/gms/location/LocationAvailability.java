/* Stand-in for Play services location's LocationAvailability (type only: the stand-in client never reports it). */
package com.google.android.gms.location;

public final class LocationAvailability {
    private LocationAvailability() {
    }
}
