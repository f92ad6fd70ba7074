/*
 * Multi-select preference whose summary lists the chosen media types by name instead of their raw
 * stored codes. Each constructor stores the context before building the summary, and every later
 * change of the selection goes through setValues, which rebuilds it.
 */
package com.info.mymessenger.activities.settings;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Set;

import androidx.preference.MultiSelectListPreference;

import com.my_messenger.R;

import utils.StringUtils;

public class SettingsMultiSelectPreference extends MultiSelectListPreference {
    /**
     * Used only by updateSummary to look up the media type names.
     */
    Context context;

    public SettingsMultiSelectPreference(Context context) {
        super(context);
        // The context must be stored before updateSummary runs, since the summary text is read
        // through it.
        setContext(context);
        updateSummary();
    }

    public SettingsMultiSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
        updateSummary();
    }

    private void setContext(Context context) {
        this.context = context;
    }

    // Lists the selected media types as the summary, or a fallback text when none is selected
    private void updateSummary() {
        if (getValues().isEmpty()) {
            setSummary(R.string.no_media_summary);
        } else {
            String summary = "";
            for (String value : getValues()) {
                // Codes map to names in order "0" photos, "1" audio, "2" videos, "3" files. For
                // values {"0","2"} the loop builds "Photos , Videos , " and the trailing separator
                // is then removed. Names follow the set's iteration order, and unknown codes add
                // nothing.
                if (value.equals("0")) summary = summary + context.getString(R.string.photos) + " , ";
                if (value.equals("1")) summary = summary + context.getString(R.string.audio) + " , ";
                if (value.equals("2")) summary = summary + context.getString(R.string.videos) + " , ";
                if (value.equals("3")) summary = summary + context.getString(R.string.files) + " , ";
            }
            summary = StringUtils.removeSuffix(summary, " , ");
            setSummary(summary);
        }
    }

    /** The stored set and the dialog's choice are applied here, so the summary follows them. */
    @Override
    public void setValues(Set<String> values) {
        super.setValues(values);
        updateSummary();
    }
}
