package com.info.mymessenger.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view whose compound drawables may be vector drawables (AppCompat's drawable*Compat). */
class TextViewDrawableCompat(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
