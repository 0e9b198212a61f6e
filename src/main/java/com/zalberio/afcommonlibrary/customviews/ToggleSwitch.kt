/*
 * Checked means the "right" side, unchecked "left".
 */
package com.zalberio.afcommonlibrary.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * A two-way switch whose sides are called "left" and "right".
 */
class ToggleSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwitchCompat(context, attrs) {

    interface OnToggleListener {
        fun onToggle(activated: String)
    }

    fun setToggled(side: String) {
        // Any other text, "left" or not, unchecks it.
        isChecked = side == "right"
    }

    fun setOnClickListener(listener: OnToggleListener) {
        // The switch has already toggled when this runs, so the new side is reported.
        setOnClickListener { listener.onToggle(if (isChecked) "right" else "left") }
    }
}
