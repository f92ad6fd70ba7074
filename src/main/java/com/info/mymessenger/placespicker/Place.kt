/*
 * Carries one picked place between screens as a Parcelable. writeToParcel flattens it into strings
 * and doubles, and CREATOR rebuilds it by reading them back in the same order.
 */
package com.info.mymessenger.placespicker

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng

/** A place picked in the places picker; it goes back to the caller under the extra "place". */
data class Place(val name: String, val address: String, val imageUrl: String?, val coordinates: LatLng) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(address)
        dest.writeString(imageUrl)
        dest.writeDouble(coordinates.latitude)
        dest.writeDouble(coordinates.longitude)
    }

    override fun describeContents() = 0

    /**
     * Named CREATOR so that Kotlin exposes it as the static CREATOR field Android needs to
     * unparcel.
     */
    companion object CREATOR : Parcelable.Creator<Place> {
        /**
         * The reads must mirror the write order, and Kotlin evaluates the LatLng arguments left to
         * right. The !! makes a missing name or address throw, while a null imageUrl round-trips
         * as null.
         */
        override fun createFromParcel(source: Parcel) =
            Place(source.readString()!!, source.readString()!!, source.readString(), LatLng(source.readDouble(), source.readDouble()))

        override fun newArray(size: Int) = arrayOfNulls<Place>(size)
    }
}
