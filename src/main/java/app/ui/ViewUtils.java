package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public final class ViewUtils {
    private ViewUtils() {
    }

    /** Tints the drawable (in place) with the colour resource. */
    public static void tintDrawable(Drawable drawable, Context context, int colorRes) {
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
    }

    /**
     * Turns a view off while disabled (a media row's play button until its file's transfer is
     * done), dimmed when dim is set; turns it back on otherwise.
     */
    public static void setEnabledState(View view, boolean disabled, boolean dim) {
        view.setEnabled(!disabled);
        view.setAlpha(disabled && dim ? 0.5f : 1f);
    }
}
