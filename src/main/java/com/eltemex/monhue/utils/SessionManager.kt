/*
 * Wraps one private SharedPreferences file. Each setter writes with apply, so the value can be
 * read at once while it is saved to disk in the background.
 */
package com.eltemex.monhue.utils

import android.content.Context

/**
 * Flags and counters kept across launches in SharedPreferences.
 */
class SessionManager(context: Context) {
    private val preferences = context.getSharedPreferences("monhue_session", Context.MODE_PRIVATE)

    var isCopyData: Boolean
        get() = preferences.getBoolean(KEY_COPY_DATA, false)
        set(value) = preferences.edit().putBoolean(KEY_COPY_DATA, value).apply()

    /**
     * Gives 0 until a number has been stored.
     */
    fun getNumberFocus(): Int {
        return preferences.getInt(KEY_NUMBER_FOCUS, 0)
    }

    fun setNumberFocus(number: Int) {
        preferences.edit().putInt(KEY_NUMBER_FOCUS, number).apply()
    }

    companion object {
        private const val KEY_COPY_DATA = "is_copy_data"
        private const val KEY_NUMBER_FOCUS = "number_focus"
    }
}
