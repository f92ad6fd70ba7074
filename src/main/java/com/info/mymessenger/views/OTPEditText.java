/*
 * A numeric field whose length is capped at CODE_LENGTH characters by an input filter.
 */
package com.info.mymessenger.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The field for a 6-digit verification code: digits only, at most 6. */
public class OTPEditText extends AppCompatEditText {
    public static final int CODE_LENGTH = 6;

    public OTPEditText(Context context) {
        // Passes null attributes, so both constructors apply the same input rules.
        this(context, null);
    }

    public OTPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces every filter, including a maxLength from XML, so the cap is
        // CODE_LENGTH whatever the layout sets.
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(CODE_LENGTH)});
    }
}
