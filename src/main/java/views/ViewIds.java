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

    public static final int unlockButton = R.id.unlockButton;
    public static final int updateButton = R.id.updateButton;

    public static final int detailsPhoto = R.id.detailsPhoto;
    public static final int detailsName = R.id.detailsName;
    public static final int detailsPhone = R.id.detailsPhone;
    public static final int detailsList = R.id.detailsList;

    public static final int chatToolbar = R.id.chatToolbar;
    public static final int messagesList = R.id.messagesList;
    public static final int messageBox = R.id.messageBox;
    public static final int sendButton = R.id.sendButton;

    private ViewIds() {
    }
}
