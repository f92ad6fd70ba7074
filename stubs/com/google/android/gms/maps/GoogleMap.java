/*
 * Stand-in for Play services maps' GoogleMap (a renderer): keeps the camera position (markers keep
 * their own) and draws nothing; each camera move ends in the camera-idle listener.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        // Calls the idle listener at once, inside moveCamera, where the real map calls it later,
        // once the camera has stopped.
        if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options.getPosition());
    }

    /** Removes the markers: the stand-in keeps none on the map (each marker keeps its position). */
    public void clear() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
