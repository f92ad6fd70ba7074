/*
 * Holds location and venue-search state for the places picker and survives activity rotation. It
 * observes the owner's lifecycle: ON_CREATE creates the coroutine job and a one-shot high-accuracy
 * request, and ON_DESTROY cancels running searches and location updates. startLocationUpdates and
 * searchAt both fall back to refreshSignal when GPS is off. Otherwise a location fix goes to
 * currentLocation, and search positions pass through a debounced subject into fetchPlaces, which
 * posts the venue list to places.
 */
package com.info.mymessenger.placespicker

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import extensions.toLatLng
import extensions.toQueryString
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import places.PlacesWebService
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

class PlacesPickerViewModel(context: Context, lifecycleOwner: LifecycleOwner) : ViewModel(),
    LifecycleObserver, CoroutineScope {

    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)
    private val locationManager: LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Only the last location of each result is published; the null looper passed in
     * startLocationUpdates delivers this on the calling thread's looper, which setting value
     * directly requires to be the main thread.
     */
    private var locationCallback = object : LocationCallback() {
        override fun onLocationAvailability(availability: LocationAvailability?) {
            super.onLocationAvailability(availability)
        }

        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)

            locationResult?.let {
                it.lastLocation?.let { location ->
                    currentLocation.value = location.toLatLng()
                }
            }
        }
    }

    /**
     * Assigned in onCreate and read by coroutineContext and fetchPlaces, so ON_CREATE must be
     * dispatched before any search runs.
     */
    private lateinit var job: Job
    private var locationRequest: LocationRequest? = null
    private val placesLiveData = MutableLiveData<List<Place>>()
    private val searchSubject = PublishSubject.create<LatLng>()
    private var api = PlacesWebService.provider.createService()

    val places: MutableLiveData<List<Place>>
        get() = placesLiveData
    val currentLocation = MutableLiveData<LatLng>()
    val refreshSignal = MutableLiveData<Unit>()

    /**
     * Searches run on Dispatchers.Default, off the main thread, which is why fetchPlaces uses
     * postValue.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default

    private fun onSearchLocation(latLng: LatLng) {
        fetchPlaces(latLng)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun onCreate() {
        job = Job()

        initLocationRequest()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        // Cancelling the job's children stops place searches that are still running, and removing
        // the callback stops pending location requests. The job itself stays usable: this view
        // model outlives a screen that is turned, and the new screen searches through it.
        job.cancelChildren()

        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    @SuppressLint("MissingPermission")
    private fun fetchPlaces(latLng: LatLng) {
        launch(job) {
            try {
                val response = api.searchVenues(
                    latLng.toQueryString()
                ).await()

                // Each venue takes its first formatted address line, or "" when there is none, and
                // its first category's icon, or null when it has no category.
                val places = response.response.venues.map {
                    Place(
                        name = it.name,
                        address = if (it.location.formattedAddress.isEmpty()) "" else it.location.formattedAddress[0],
                        imageUrl = if (it.categories.isEmpty()) null else it.categories[0].icon.getIcon(44),
                        coordinates = LatLng(it.location.lat, it.location.lng)
                    )
                }.toList()

                placesLiveData.postValue(places)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initLocationRequest() {
        // The guard builds the request only once even if ON_CREATE is dispatched again.
        if (locationRequest == null) {
            locationRequest = LocationRequest.create().apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                // Each startLocationUpdates call yields one fix and then stops, so a fresh
                // position needs another call.
                numUpdates = 1
            }
        }
    }

    private fun isGpsEnabled(): Boolean {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun requestRefresh() {
        refreshSignal.value = Unit
    }

    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        if (!isGpsEnabled())
            requestRefresh()
        else
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                null
            )
    }

    /**
     * When GPS is off nothing is queued; the activity checks settings and, on OK, repeats the
     * search itself.
     */
    fun searchAt(latLng: LatLng) {
        if (isGpsEnabled())
            searchSubject.onNext(latLng)
        else
            requestRefresh()
    }

    init {
        // Registering here makes the annotated methods above fire for the owner passed in at
        // construction.
        lifecycleOwner.lifecycle.addObserver(this)

        // A position is searched only after 2 seconds with no newer one, and a position equal to
        // the last searched one is skipped; e.g. the camera stops at A and then B within 2
        // seconds, and only B is searched.
        searchSubject.debounce(2, TimeUnit.SECONDS)
            .distinctUntilChanged()
            .subscribe { onSearchLocation(it) }
    }
}
