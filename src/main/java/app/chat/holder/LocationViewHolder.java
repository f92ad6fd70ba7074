/*
 * Shows a location message as a MapView with a marker, plus a place name and address. The map
 * arrives asynchronously, so bind or onMapReady may run first. setLocation stores the point and
 * redraws only if a map already exists. onMapReady redraws only if a point already exists.
 * Whichever of the two runs second draws the marker and moves the camera.
 */
package app.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import helpers.ToastUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import app.chat.view.ChatMessageViewHolder;

public final class LocationViewHolder extends ChatMessageViewHolder implements OnMapReadyCallback {

    private final TextView placeName;
    private final TextView placeAddress;
    private final MapView mapView;
    /**
     * Set by setLocation from each bind; onMapReady reads it to decide whether there is anything
     * to draw yet.
     */
    private LatLng location;
    /**
     * Null until onMapReady runs, which is why every map call in updateMap checks it first.
     */
    private GoogleMap googleMap;

    public LocationViewHolder(Context context, View view) {
        super(context, view);
        this.placeName = view.findViewById(R.id.place_name);
        this.placeAddress = view.findViewById(R.id.place_address);
        this.mapView = view.findViewById(R.id.map_view);

        // The map view is created with no saved state, and getMapAsync later calls onMapReady on
        // this holder.
        this.mapView.onCreate(null);
        this.mapView.getMapAsync(this);
    }

    public final void setLocation(LatLng latLng) {
        this.location = latLng;
        if (this.googleMap != null) {
            updateMap();
        }
    }

    /**
     * Clears the map before adding a marker, so a recycled row shows only the current point. The
     * camera then moves to that point at zoom level 17.
     */
    protected final void updateMap() {
        if (this.googleMap != null) {
            this.googleMap.clear();
        }
        if (this.location != null) {
            if (this.googleMap != null) {
                this.googleMap.addMarker(new MarkerOptions().position(this.location));
            }
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(this.location, 17.0f);
        if (this.googleMap != null) {
            this.googleMap.moveCamera(cameraUpdate);
        }
    }

    @Override
    public void bind(Message messageModel, User user) {
        super.bind(messageModel, user);
        LatLng latLng = messageModel.getLocationValue().getLatLng();
        this.placeAddress.setText(messageModel.getLocationValue().getAddress());
        // A blank name hides the row, so no name from a previously bound message shows.
        // The address is always set.
        if (!ToastUtils.isEmpty(messageModel.getLocationValue().getName())) {
            this.placeName.setText(messageModel.getLocationValue().getName());
            this.placeName.setVisibility(View.VISIBLE);
        } else {
            this.placeName.setVisibility(View.GONE);
        }
        // Before onMapReady has run, this only stores the point, and onMapReady draws it later.
        setLocation(latLng);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        MapsInitializer.initialize(getContext());
        // Turns off the map toolbar for this in-row map.
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        if (this.location != null) {
            updateMap();
        }
    }
}
