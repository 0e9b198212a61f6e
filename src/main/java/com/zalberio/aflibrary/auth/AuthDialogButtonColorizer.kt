/*
 * Builds, only through create, an OnShowListener that turns the positive and negative button text
 * of an android.app.AlertDialog black from the context's resources once the dialog is shown.
 */
package com.zalberio.aflibrary.auth

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * Colorize the default alert dialog custom button
 */
class AuthDialogButtonColorizer private constructor(private val context: Context) {

    /**
     * Must be set on the dialog before show(). Both buttons have to exist, because the getButton
     * results are used directly.
     */
    val onShowListener: DialogInterface.OnShowListener = DialogInterface.OnShowListener { dialogInterface ->

        val dialog: AlertDialog = dialogInterface as AlertDialog

        // Update positive button color
        val positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positive.setTextColor(context!!.resources.getColor(android.R.color.black))

        // Update negative button color
        val negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        negative.setTextColor(context!!.resources.getColor(android.R.color.black))
    }

    companion object {
        fun create(context: Context): AuthDialogButtonColorizer {
            return AuthDialogButtonColorizer(context)
        }
    }
}
