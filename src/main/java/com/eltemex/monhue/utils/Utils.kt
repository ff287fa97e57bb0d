package com.eltemex.monhue.utils

import android.widget.TextView
import com.eltemex.editor.Editor

object Utils {
    /**
     * Shows HTML, such as an editor's saved content, as styled text with its pictures; null shows nothing.
     */
    fun setHTMLText(textView: TextView, html: String?) {
        textView.text = Editor.fromHtml(textView, html).trimEnd()
    }
}
