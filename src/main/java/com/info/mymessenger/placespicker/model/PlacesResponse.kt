/*
 * Mirrors the JSON nesting, so a parser can map response.venues[i].location and categories[j].icon
 * straight onto these classes.
 */
package com.info.mymessenger.placespicker.model

/** The venue search's reply (JSON): the venues found, each with its location and categories. */
class PlacesResponse(val response: Response) {
    class Response(val venues: List<Venue>)

    class Venue(val name: String, val location: Location, val categories: List<Category>)

    class Location(val formattedAddress: List<String>, val lat: Double, val lng: Double)

    class Category(val icon: Icon)

    /**
     * The URL is split around the size: prefix "a/", size 64 and suffix ".png" give "a/64.png".
     */
    class Icon(val prefix: String, val suffix: String) {
        /** The icon's URL at a size in pixels. */
        fun getIcon(size: Int) = "$prefix$size$suffix"
    }
}
