/*
 * Holds a filter's display name, its PhotoProcessing type code as FilterProvider passes it, and a
 * preview bitmap that stays null until it is assigned.
 */
package app.filtermodel;

import android.graphics.Bitmap;

/** One photo filter: its name, its kind and a preview of it on the edited photo. */
public class FilterItem {
    public final String name;
    public final int type;
    public Bitmap previewBitmap;

    public FilterItem(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
