package com.eltemex.monhue.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The toolbar title. No font is named for it, so it keeps the theme's font.
 */
class FontTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
