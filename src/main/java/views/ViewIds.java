package views;

import com.my_messenger.R;

/** View ids under the names the code uses: each is the R.id value. */
public final class ViewIds {
    public static final int useMapSwitch = R.id.useMapSwitch;
    public static final int placesList = R.id.placesList;
    public static final int locationFab = R.id.locationFab;
    public static final int currentLocationButton = R.id.currentLocationButton;
    public static final int placeName = R.id.placeName;
    public static final int placeAddress = R.id.placeAddress;
    public static final int placeIcon = R.id.placeIcon;

    private ViewIds() {
    }
}
