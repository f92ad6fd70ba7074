/*
 * Converts dp to pixels by the screen's density factor; for example, 8 dp at density 2.0 gives 16
 * px.
 */
package app.chat;

import android.content.Context;

public final class DimensionUtils {
    private DimensionUtils() {
    }

    /** Pixels of a length in dp on the context's screen. */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
