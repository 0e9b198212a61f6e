/*
 * Shows a long snackbar on a given view or on an activity's content view, with white text and a
 * background chosen by the success flag. showSnackbar only looks up the content view and
 * delegates.
 */
package com.zalberio.afcommonlibrary.util

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar

object SnackbarHelper {

    fun showSnackbar(activity: Activity?, message: String, success: Boolean) {
        showSnackbarOnView(activity?.window?.decorView?.findViewById(android.R.id.content), message, success)
    }

    fun showSnackbarOnView(view: View?, message: String, success: Boolean) {
        // A null view, including an activity with no window, returns before any snackbar is made.
        val snackbar = Snackbar.make(view ?: return, message, Snackbar.LENGTH_LONG)
        val snackbarView = snackbar.view
        // Under a FrameLayout parent, gravity pins the bar to the bottom.
        val params = snackbarView.layoutParams as? FrameLayout.LayoutParams
        params?.gravity = Gravity.BOTTOM

        if (params != null) snackbarView.layoutParams = params
        // Success uses a fixed hex colour, and failure uses Color.RED.
        val color = if (success) Color.parseColor("#0C7118") else Color.RED
        snackbarView.setBackgroundColor(color) // Changes the background color

        snackbarView.findViewById<TextView>(com.zalberio.afcommonlibrary.R.id.snackbar_text).setTextColor(Color.WHITE)
        snackbar.show()
    }
}
