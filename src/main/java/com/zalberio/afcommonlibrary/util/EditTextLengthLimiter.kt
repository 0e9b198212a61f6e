package com.zalberio.afcommonlibrary.util

import android.text.InputFilter
import android.widget.EditText

/**
 * Caps how many characters can be typed into an EditText.
 */
object EditTextLengthLimiter {

    /**
     * Replaces any length cap the field already has (from android:maxLength or an earlier call)
     * with [maxLength], keeping its other input filters, so calling it twice does not stack caps.
     * A [maxLength] of 0 or less removes the cap. Text already longer than the cap is left as it
     * is; the cap applies to what is typed next. A null field is ignored.
     */
    @JvmStatic
    fun setMaxLength(editText: EditText?, maxLength: Int) {
        if (editText == null) return
        // Every LengthFilter goes, not just the first, so an earlier smaller cap cannot keep
        // limiting input after a larger one is set.
        val filters = editText.filters.filterNot { it is InputFilter.LengthFilter }.toMutableList()
        if (maxLength > 0) filters.add(InputFilter.LengthFilter(maxLength))
        editText.filters = filters.toTypedArray()
    }
}
