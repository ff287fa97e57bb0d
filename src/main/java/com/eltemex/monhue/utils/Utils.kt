package com.eltemex.monhue.utils

import android.widget.TextView
import androidx.core.text.HtmlCompat

object Utils {
    /**
     * Shows HTML, such as an editor's saved content, as styled text; null shows nothing.
     */
    fun setHTMLText(textView: TextView, html: String?) {
        textView.text = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT).trimEnd()
    }
}
