package com.eltemex.monhue.utils

import android.content.Context

object JsonUtil {
    /**
     * The whole text of a raw resource.
     */
    fun readJsonFromRaw(context: Context, resId: Int): String {
        return context.resources.openRawResource(resId).bufferedReader().use { it.readText() }
    }
}

// The bundled data ships as plain JSON here, so the text is handed on unchanged.
fun String.decode(): String = this
