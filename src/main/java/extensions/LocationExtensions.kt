/*
 * Converts a device Location into a map LatLng, and formats a LatLng as a comma-joined coordinate
 * pair.
 */
package extensions

import android.location.Location
import com.google.android.gms.maps.model.LatLng

fun Location.toLatLng() = LatLng(latitude, longitude)

/** "latitude,longitude", as the venue search's ll parameter takes it. */
fun LatLng.toQueryString() = "$latitude,$longitude"
