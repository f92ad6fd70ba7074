/*
 * Builds the fixed list of four filters, each pairing a display name with a PhotoProcessing
 * constant; the list order is the order in which they are offered.
 */
package app.filterutil;

import app.filtermodel.FilterItem;

import com.droidninja.imageeditengine.filter.PhotoProcessing;

import java.util.ArrayList;

/** The filters offered on a photo, the unfiltered original first. */
public class FilterProvider {

    public ArrayList<FilterItem> getFilters() {
        // Builds a new list on every call, so setting previewBitmap on one list's items leaves the
        // items of another call untouched.
        ArrayList<FilterItem> filters = new ArrayList<>();
        filters.add(new FilterItem("Original", PhotoProcessing.ORIGINAL));
        filters.add(new FilterItem("Mono", PhotoProcessing.GRAYSCALE));
        filters.add(new FilterItem("Sepia", PhotoProcessing.SEPIA));
        filters.add(new FilterItem("Negative", PhotoProcessing.INVERT));
        return filters;
    }
}
