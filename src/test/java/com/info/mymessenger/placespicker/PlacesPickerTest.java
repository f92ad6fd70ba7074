/*
 * Drives PlacesPickerActivity under Robolectric against one VenueSearchServer that runs for the
 * whole class. The server's URL reaches each picker through the places.baseUrl system property.
 * Each test opens the picker and gives the device a GPS fix through the shadow LocationManager
 * with deviceAt. It then spins the main looper with idleUntil, because the venue list only fills
 * once a search result comes back from another thread. The helpers read state the way a user or
 * caller would: map waits for the fragment's GoogleMap, shownPlaces reads each row's name, confirm
 * takes the latest dialog, and returnedPlace reads the result Intent back through a Parcel.
 */
package com.info.mymessenger.placespicker;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestSession.idle;
import static testing.TestSession.idleUntil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.my_messenger.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import venuesearch.VenueSearchServer;
import views.ViewIds;

/** The places picker: the device's location, venues from the local venue search, picking one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PlacesPickerTest {
    /**
     * The fix most tests give the device; the camera target and the first venue list are checked
     * against it.
     */
    private static final LatLng LONDON = new LatLng(51.5074, -0.1278);
    /**
     * Static because the JUnit class hooks set it up and tear it down once, and every test's
     * picker talks to the same instance.
     */
    private static VenueSearchServer server;

    @BeforeClass
    public static void startVenueSearch() throws IOException {
        server = new VenueSearchServer();
        // Set before any activity is built, so every picker in the class sends its searches here;
        // nothing clears it afterwards, so it stays set for the rest of the JVM.
        System.setProperty("places.baseUrl", server.url());
    }

    @AfterClass
    public static void stopVenueSearch() {
        server.stop();
    }

    @Test
    public void openingThePickerShowsTheLocationAndTheVenuesNearby() {
        PlacesPickerActivity picker = open();
        deviceAt(LONDON);
        // A single idle() could check too early, since the list fills only after the search for
        // this fix returns on another thread.
        idleUntil(() -> !shownPlaces(picker).isEmpty());

        assertEquals(LONDON, map(picker).getCameraPosition().target);
        // assertEquals on lists also compares order, so the rows must appear in exactly this
        // sequence, top to bottom.
        assertEquals(List.of("Riverside Coffee", "The Old Bookshop", "Green Park Gardens", "Harbour Fish Bar"), shownPlaces(picker));
    }

    @Test
    public void afterTurningTheScreenThePickerLocatesAndListsTheVenuesAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Built through a kept controller rather than open(), so the same activity can be
        // recreated below.
        ActivityController<PlacesPickerActivity> controller = Robolectric.buildActivity(PlacesPickerActivity.class).setup();
        deviceAt(LONDON);
        idleUntil(() -> !shownPlaces(controller.get()).isEmpty());

        // Recreation stands for the screen turn; the new instance has to ask for a fix again, and
        // the next deviceAt answers it.
        controller.recreate();
        deviceAt(new LatLng(48.8650, 2.3500));
        // No idle is written here because map() idles the looper itself before the camera target
        // is read.
        assertEquals(new LatLng(48.8650, 2.3500), map(controller.get()).getCameraPosition().target);
        // Only the second position's venues include this name, so its arrival shows that the
        // recreated picker searched again at the new fix.
        idleUntil(() -> shownPlaces(controller.get()).contains("Canal Bakery"));
    }

    @Test
    public void withoutLocationPermissionThePickerSaysSoAndCloses() {
        PlacesPickerActivity picker = Robolectric.buildActivity(PlacesPickerActivity.class).setup().get();
        // The request made during setup; no permission was granted first, so the picker had to
        // ask.
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(ACCESS_FINE_LOCATION));
        // The request must be for location and must not include storage.
        assertFalse(Arrays.asList(asked.requestedPermissions).contains(WRITE_EXTERNAL_STORAGE));

        // One denial per requested permission, so the arrays line up the way the platform would
        // deliver them.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);

        // The denial shows up as a toast with the missing_permissions string, and the activity
        // then finishes.
        assertEquals(picker.getString(R.string.missing_permissions), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void movingTheMapWithUseMapOnListsTheVenuesAroundTheNewCentre() {
        PlacesPickerActivity picker = open();
        deviceAt(LONDON);
        idleUntil(() -> !shownPlaces(picker).isEmpty());

        // Stands for the user dragging the map; the use-map switch starts on, so the move alone
        // must trigger a search around the new centre.
        map(picker).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.8650, 2.3500), 15));
        // Waits for the London venues to go, which means the list has been replaced by the new
        // search's result.
        idleUntil(() -> !shownPlaces(picker).contains("Riverside Coffee"));

        assertEquals(List.of("Petit Musée", "Canal Bakery"), shownPlaces(picker));
    }

    @Test
    public void pickingAVenueReturnsItToTheCaller() {
        PlacesPickerActivity picker = open();
        deviceAt(LONDON);
        idleUntil(() -> !shownPlaces(picker).isEmpty());

        ((RecyclerView) picker.findViewById(ViewIds.placesList)).getChildAt(1).performClick();
        // Clicking row 1, the second venue in the London list, opens a confirmation dialog instead
        // of returning at once.
        AlertDialog dialog = confirm();
        // The message is the name and the address with a space, a line break and a space between
        // them; the spaces count in the comparison.
        assertEquals("The Old Bookshop \n 3 Mill Lane, London", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Place place = returnedPlace(picker);
        assertEquals("The Old Bookshop", place.getName());
        assertEquals("3 Mill Lane, London", place.getAddress());
        assertEquals(new LatLng(51.5101, -0.1340), place.getCoordinates());
        // Only the prefix is checked: the image has to come from the test's venue search server.
        assertTrue(place.getImageUrl().startsWith(server.url()));
    }

    @Test
    public void pickingTheCurrentLocationReturnsTheMapCentre() {
        PlacesPickerActivity picker = open();
        deviceAt(LONDON);
        // One idle is enough here, because no venue list is awaited; only the camera needs the
        // fix.
        idle();

        picker.findViewById(ViewIds.currentLocationButton).performClick();
        confirm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Place place = returnedPlace(picker);
        // The current-location choice returns the map centre that the fix moved the camera to,
        // with no venue name.
        assertEquals(LONDON, place.getCoordinates());
        assertEquals("", place.getName());
    }

    @Test
    public void withLocationOffThePickerAsksToTurnItOnAndThenLocates() {
        // GPS is turned off before the picker opens, so its first location check finds location
        // off.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        PlacesPickerActivity picker = open();
        idle();
        // The picker asks to turn location on through an IntentSender started for a result; the
        // same request code is fed back below.
        assertEquals(100, shadowOf(picker).getLastIntentSenderRequest().requestCode);

        // The user turns location on in the settings screen and comes back.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Stands for the settings screen answering OK to that request; the picker must then start
        // locating, and the fix below answers it.
        picker.onActivityResult(100, Activity.RESULT_OK, null);
        deviceAt(LONDON);
        idle();

        assertEquals(LONDON, map(picker).getCameraPosition().target);
    }

    @Test
    public void turningUseMapOffClearsTheListAndOnSearchesAtTheMapCentreAgain() {
        PlacesPickerActivity picker = open();
        deviceAt(LONDON);
        idleUntil(() -> !shownPlaces(picker).isEmpty());
        SwitchCompat useMap = picker.findViewById(ViewIds.useMapSwitch);

        // The first click turns use-map off, so moving the camera afterwards must empty the list
        // rather than search.
        useMap.performClick();
        map(picker).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.8720, 2.3650), 15));
        // map() on the line above has already idled the looper, so any reaction to the move has
        // run, and the list is still empty.
        assertEquals(List.of(), shownPlaces(picker));

        // Turning use-map on again searches at the current map centre without any further camera
        // move.
        useMap.performClick();
        idleUntil(() -> !shownPlaces(picker).isEmpty());
        assertEquals(List.of("Canal Bakery", "Petit Musée"), shownPlaces(picker));
    }

    /** Opens the picker with the location permission granted. */
    private static PlacesPickerActivity open() {
        // Granted on the application before the build, so setup() runs with the permissions and
        // the picker does not stop to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // setup() takes the activity through create, start, resume and visible, so the map
        // fragment and the list exist on return.
        return Robolectric.buildActivity(PlacesPickerActivity.class).setup().get();
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device's GPS reports this position. */
    private static void deviceAt(LatLng position) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        location.setTime(System.currentTimeMillis());
        // The fix goes only to listeners registered on the shadow LocationManager at this moment,
        // so it must come after the picker has started listening.
        shadowOf(locationManager()).simulateLocation(location);
    }

    private static GoogleMap map(PlacesPickerActivity picker) {
        // A one-slot array, because a lambda may only assign into an effectively final local.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The callback is expected to have run after this idle; if it has not, the method returns
        // null.
        idle();
        return map[0];
    }

    /** The names in the venue list's rows, top to bottom. */
    private static List<String> shownPlaces(Activity picker) {
        RecyclerView list = picker.findViewById(ViewIds.placesList);
        List<String> names = new ArrayList<>();
        // Only attached child views are read, so the result lists the rows RecyclerView has laid
        // out, not every item in its adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(ViewIds.placeName)).getText().toString());
        }
        return names;
    }

    private static AlertDialog confirm() {
        // This is the latest dialog of the whole run; asserting that it is showing stops an
        // earlier, dismissed dialog from passing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The place in the picker's result, as its caller reads it (through a parcel). */
    private static Place returnedPlace(PlacesPickerActivity picker) {
        // Lets the click on the dialog button finish before the result is read.
        idle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Parcel parcel = Parcel.obtain();
        // The round trip sends Place through its Parcelable code as a caller would receive it, so
        // a field that writeToParcel or CREATOR drops fails the checks.
        shadowOf(picker).getResultIntent().writeToParcel(parcel, 0);
        // Rewinds to the start; without this, createFromParcel would read from the end of the
        // written data.
        parcel.setDataPosition(0);
        Intent result = Intent.CREATOR.createFromParcel(parcel);
        // Place is an app class, so the extras need a class loader that knows it before
        // getParcelableExtra unparcels them.
        result.setExtrasClassLoader(Place.class.getClassLoader());
        return result.getParcelableExtra("place", Place.class);
    }
}
