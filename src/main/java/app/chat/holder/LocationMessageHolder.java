/*
 * Shows a location message as a map with a marker, along with the place name and address. The
 * MapView is created in the constructor and the map arrives later through onMapReady, so bind may
 * run before or after the map exists. setLocation stores the coordinates and draws right away only
 * if the map is ready, and onMapReady draws any location already stored. updateMap clears old
 * markers, then adds one marker and moves the camera to zoom 17 on that spot.
 */
package app.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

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

import helpers.ToastUtils;
import app.chat.view.GroupChatMessageViewHolder;

public final class LocationMessageHolder extends GroupChatMessageViewHolder implements OnMapReadyCallback {

    private final MapView mapView;
    private final TextView placeNameView;
    private final TextView placeAddressView;
    private GoogleMap googleMap;
    private LatLng location;

    public LocationMessageHolder(Context context, View itemView) {
        super(context, itemView);

        mapView = itemView.findViewById(R.id.map_view);
        placeNameView = itemView.findViewById(R.id.place_name);
        placeAddressView = itemView.findViewById(R.id.place_address);

        // The map is created with no saved state; this must come before getMapAsync.
        mapView.onCreate(null);
        mapView.getMapAsync(this);

    }

    public final void setLocation(final LatLng latLng) {
        location = latLng;

        if (googleMap != null)
            updateMap();
    }

    /**
     * The map is cleared even when location is null, so a row with no location is left with no
     * marker.
     */
    protected final void updateMap() {

        if (googleMap != null) {
            googleMap.clear();
        }
        if (location == null) {
            return;
        }

        if (googleMap != null) {
            googleMap.addMarker(new MarkerOptions().position(location));
        }
        CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(location, 17.0F);
        if (googleMap != null) {
            googleMap.moveCamera(cameraPosition);
        }

    }


    @Override
    public void bind(Message message, User user) {
        super.bind(message, user);

        LatLng latLng = message.getLocationValue().getLatLng();

        placeAddressView.setText(message.getLocationValue().getAddress());

        // The name row shows only when ToastUtils.isEmpty says the name is not empty; otherwise it
        // is hidden, so a recycled row never keeps an earlier name.
        if (!ToastUtils.isEmpty(message.getLocationValue().getName())) {
            placeNameView.setText(message.getLocationValue().getName());
            placeNameView.setVisibility(View.VISIBLE);
        }
        else
            placeNameView.setVisibility(View.GONE);


        setLocation(latLng)  ;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // MapsInitializer is run before the map's UI settings are touched.
        MapsInitializer.initialize(getContext());
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        if ((location != null))
            updateMap();
    }
}
