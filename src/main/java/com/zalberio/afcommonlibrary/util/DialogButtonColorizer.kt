/*
 * Holds an OnShowListener that, once an android.app.AlertDialog is shown, sets its positive and
 * negative button text to black using the stored context.
 */
package com.zalberio.afcommonlibrary.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class DialogButtonColorizer(private val context: Context?) {

    val onShowListener: DialogInterface.OnShowListener = DialogInterface.OnShowListener { di ->

        val alertDialog = di as AlertDialog
        val positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // The context must be non-null by the time the dialog shows, and both buttons must exist.
        positive.setTextColor(androidx.core.content.ContextCompat.getColor(context!!, android.R.color.black))

        val negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        negative.setTextColor(androidx.core.content.ContextCompat.getColor(context, android.R.color.black))
    }

    companion object {

        fun create(context: Context?): DialogButtonColorizer {
            return DialogButtonColorizer(context)
        }
    }
}
