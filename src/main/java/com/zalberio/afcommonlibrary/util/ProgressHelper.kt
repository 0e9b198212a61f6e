/*
 * Each call builds and shows a new AlertDialog on the given context. Its OK button has no
 * listener, so pressing it only closes the dialog.
 */
package com.zalberio.afcommonlibrary.util

import android.app.AlertDialog
import android.content.Context

/**
 * Shows a message dialog with an OK button.
 */
class ProgressHelper(private val context: Context) {

    fun show(title: String?, message: String?, cancelable: Boolean?) {
        // A null cancelable counts as true.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable ?: true)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * The message comes first here and the title defaults to none.
     */
    fun showMessage(message: String?, title: String? = null, cancelable: Boolean? = true) {
        show(title, message, cancelable)
    }
}
