/*
 * Every entry point ends in showMessage, which skips the toast when the context is null or the
 * message is null or empty. A missing text therefore shows nothing instead of failing.
 */
package com.zalberio.afcommonlibrary.util

import android.content.Context
import com.zalberio.afcommonlibrary.api.models.ErrorResponse

/**
 * Shows messages and error responses to the user as coloured toasts.
 */
class ErrorDisplay {
    companion object {
        @JvmStatic
        fun showMessages(context: Context?, messages: List<String>, success: Boolean) {
            // Several messages become one toast with one per line, and an empty list shows
            // nothing.
            if (messages.isNotEmpty()) showMessage(context, messages.joinToString("\n"), success)
        }

        @JvmStatic
        fun showError(context: Context?, response: ErrorResponse) {
            showMessage(context, response.message, false)
        }

        @JvmStatic
        fun showMessage(context: Context?, message: String?, success: Boolean) {
            if (context != null && !message.isNullOrEmpty()) ToastHelper.instance.showColoredToast(context, message, success)
        }
    }
}
