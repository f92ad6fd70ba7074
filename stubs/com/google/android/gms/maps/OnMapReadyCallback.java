/* Stand-in for Play services maps' OnMapReadyCallback: hears when the map can be used. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
