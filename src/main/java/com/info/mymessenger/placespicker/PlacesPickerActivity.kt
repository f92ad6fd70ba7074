/*
 * Lets the user pick a location on a Google map or from a list of nearby venues, and returns it to
 * the caller as a "place" extra. Once the map is ready the activity requests location permissions,
 * and then the view model starts location updates. If GPS is off, the view model's refresh signal
 * makes the activity check location settings and show the system dialog, and an OK from that
 * dialog restarts the updates. Each location moves a single marker and the camera; with the map
 * switch on, idle camera positions are sent for search and the results fill the shared places
 * list. Picking a venue, or the current-location button, opens a confirmation dialog that finishes
 * the activity with the result.
 */
package com.info.mymessenger.placespicker

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.Permissions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.info.mymessenger.views.TextViewDrawableCompat
import com.my_messenger.R
import views.ViewIds
import places.CoroutineActivity
import places.PlacesAdapter
import places.PlacesViewModelFactory

class PlacesPickerActivity : CoroutineActivity(), OnMapReadyCallback, PlacesAdapter.OnPlaceClickListener {

    /**
     * Backing list handed to PlacesAdapter in setupList; it is changed in place and followed by
     * notifyDataSetChanged, so it must not be replaced with a new list.
     */
    private val places = ArrayList<Place>()
    /**
     * Matched in onRequestPermissionsResult; the location-settings resolution uses a separate
     * code, 100, checked in onActivityResult.
     */
    private val requestCode: Int = 1
    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    private lateinit var mMap: GoogleMap
    private var markerOptions: MarkerOptions? = null
    private var marker: Marker? = null
    private lateinit var viewModel: PlacesPickerViewModel
    private lateinit var adapter: PlacesAdapter

    /**
     * Asks only for permissions not yet granted; when all are already granted it calls
     * onRequestPermissionsResult itself, so both paths end in the same handler that starts
     * location updates.
     */
    private fun requestLocationPermissions() {
        val permissionsToRequest = ArrayList<String>()

        permissions.forEach {
            if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(it)
            }
        }

        if (permissionsToRequest.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toTypedArray(), requestCode)
        } else {
            // With the two permissions this yields [GRANTED, GRANTED], the same length as
            // permissions, so indexes line up in the handler's loop.
            val grantResults = IntArray(permissions.size)
            grantResults.fill(PackageManager.PERMISSION_GRANTED)

            onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Reached through the view model's refresh signal when GPS is off; the settings client checks
     * whether high-accuracy location is possible and reports back to onLocationSettingsResult.
     */
    private fun checkLocationSettings() {
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())

        task.addOnCompleteListener { task -> onLocationSettingsResult(task) }
    }

    /**
     * getResult rethrows a failed check as ApiException, and success does nothing here; status
     * codes other than RESOLUTION_REQUIRED are dropped without notice.
     */
    private fun onLocationSettingsResult(task: Task<LocationSettingsResponse>) {
        try {
            task.getResult(ApiException::class.java)
        } catch (exception: ApiException) {
            when (exception.statusCode) {
                // Location settings are not satisfied, but this can be fixed by showing the
                // user a dialog.
                CommonStatusCodes.RESOLUTION_REQUIRED -> try {
                    // Cast to a resolvable exception.
                    val resolvable = exception as ResolvableApiException
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    resolvable.startResolutionForResult(
                        this,
                        100
                    )
                } catch (e: IntentSender.SendIntentException) {
                    // Ignore the error.
                } catch (e: ClassCastException) {
                    // Ignore, should be an impossible error.
                }
            }
        }
    }

    private fun updateMarker(latLng: LatLng) {
        // A location the kept view model replays before the map is ready (after the screen turns)
        // is skipped; onMapReady asks for a new one.
        if (!::mMap.isInitialized) return
        // The marker is created once, on the first location, and later calls only move it.
        if (marker == null) {
            markerOptions = MarkerOptions()
                .position(latLng)

            marker = mMap.addMarker(markerOptions)
        }

        marker?.position = latLng
        // moveCamera jumps without animation and sets zoom level 15; the resulting camera idle
        // then triggers onCameraIdle.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
    }

    /**
     * Results arriving after the switch was turned off are dropped, so a late search cannot refill
     * the list the switch just cleared.
     */
    private fun onPlacesChanged(places: List<Place>) {
        val useMapSwitch = findViewById<SwitchCompat>(ViewIds.useMapSwitch)

        if (useMapSwitch.isChecked) {
            this.places.clear()
            this.places.addAll(places)

            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The Unit value carries no data; each new value of refreshSignal triggers a settings check.
     */
    private fun onRefreshSignal(refreshSignal: Unit) {
        checkLocationSettings()
    }

    private fun onFabClick(view: View) {
        requestLocationPermissions()
    }

    private fun onCurrentLocationClick(view: View) {
        showPlaceDialog()
    }

    /**
     * Turning on without permission flips the switch back with toggle(), which fires this listener
     * again with isChecked false and clears the list. With permission it searches at the map
     * centre right away instead of waiting for a camera move.
     */
    private fun onSwitchChecked(switch: CompoundButton, isChecked: Boolean) {

        if (isChecked) {
            val hasPermission = Permissions.hasLocationPermission(this)

            if (hasPermission)
                viewModel.searchAt(mMap.cameraPosition.target)
            else {
                switch.toggle()
                Toast.makeText(this, R.string.missing_permissions, Toast.LENGTH_SHORT).show()
            }
        } else {
            places.clear()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The marker follows the map centre, and with the switch on the centre goes to the view model,
     * whose debounce keeps only the last position after two quiet seconds.
     */
    private fun onCameraIdle(googleMap: GoogleMap) {
        marker?.position = mMap.cameraPosition.target

        if (findViewById<SwitchCompat>(ViewIds.useMapSwitch).isChecked)
            viewModel.searchAt(googleMap.cameraPosition.target)
    }

    private fun setupList() {
        adapter = PlacesAdapter(this, places)

        val recyclerView = findViewById<RecyclerView>(ViewIds.placesList)

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    /**
     * With no place, as from the current-location button, the dialog has no message and the result
     * is built from the map centre; the negative button only closes the dialog.
     */
    private fun showPlaceDialog(place: Place? = null) {
        val builder = AlertDialog.Builder(this)

        builder.setTitle(getString(R.string.user_this_location))

        if (place != null)
            builder.setMessage("${place.name} \n ${place.address}")

        builder.setNegativeButton(R.string.change_location, null)
        builder.setPositiveButton(R.string.select) { dialog, which -> returnSelectedPlace(place, dialog, which) }

        builder.show()
    }

    private fun returnSelectedPlace(place: Place?, dialog: DialogInterface, which: Int) {
        val intent = Intent()

        // The fallback place has an empty name, address and image URL, and only the camera target
        // as coordinates.
        val placeToSave = place
            ?: Place(name = "", address = "", imageUrl = "", coordinates = mMap.cameraPosition.target)

        // The caller reads the picked place under the key "place"; putExtra with this type needs
        // Place to be Parcelable or Serializable.
        intent.putExtra("place", placeToSave)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onPlaceClick(view: View, place: Place) {
        showPlaceDialog(place)
    }

    /**
     * Permissions are requested here rather than in onCreate, so mMap exists before any location
     * or search uses it.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.mMap = googleMap

        googleMap.setOnCameraIdleListener { onCameraIdle(googleMap) }

        requestLocationPermissions()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 100 is the code given to startResolutionForResult; after the user enables location,
        // updates restart and, if the switch is on, the search at the current centre is repeated.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            viewModel.startLocationUpdates()

            if (findViewById<SwitchCompat>(ViewIds.useMapSwitch).isChecked)
                viewModel.searchAt(mMap.cameraPosition.target)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_places_picker)

        // ViewModelProvider keeps this view model across a screen rotation, so its LiveData
        // replays the last location and places to the new observers below.
        viewModel = ViewModelProvider(this, PlacesViewModelFactory(this, this))
            .get(PlacesPickerViewModel::class.java)

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        setupList()

        // Observers tied to this activity deliver only while it is started and are removed when it
        // is destroyed.
        viewModel.currentLocation.observe(this, Observer { updateMarker(it) })
        viewModel.places.observe(this, Observer { onPlacesChanged(it) })
        viewModel.refreshSignal.observe(this, Observer { onRefreshSignal(it) })

        findViewById<FloatingActionButton>(ViewIds.locationFab).setOnClickListener { onFabClick(it) }
        findViewById<TextViewDrawableCompat>(ViewIds.currentLocationButton).setOnClickListener { onCurrentLocationClick(it) }
        findViewById<SwitchCompat>(ViewIds.useMapSwitch).setOnCheckedChangeListener { buttonView, isChecked ->
            onSwitchChecked(
                buttonView,
                isChecked
            )
        }

        // The adapter must already exist here, which setupList above guarantees.
        adapter.setListener(this)
    }

    /**
     * Any denied permission shows a toast and finishes the activity, and the loop stops at the
     * first denial it finds scanning from the end; only when none is denied do location updates
     * start.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == this.requestCode) {
            var hasPermissions = true

            for (index in permissions.indices.reversed())
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    hasPermissions = false

                    Toast.makeText(this, R.string.missing_permissions, Toast.LENGTH_LONG).show()
                    finish()
                    break
                }

            if (hasPermissions)
                viewModel.startLocationUpdates()
        }
    }
}
