/* Stand-in for Play services location's LocationSettingsResponse: the settings allow the request. */
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
