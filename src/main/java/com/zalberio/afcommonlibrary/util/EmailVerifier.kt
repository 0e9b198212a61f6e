package com.zalberio.afcommonlibrary.util

import android.content.Context
import android.util.Patterns
import com.zalberio.afcommonlibrary.R
import com.zalberio.afcommonlibrary.api.models.ErrorResponse

/**
 * Checks the form of an email address (the platform's Patterns.EMAIL_ADDRESS, surrounding spaces
 * ignored).
 */
object EmailVerifier {

    /**
     * True when [email] looks like an address. Otherwise the callback, when given, gets an error
     * whose message is the string resource common_error_invalid_email, and false is returned.
     */
    @JvmStatic
    fun validateEmail(email: String?, context: Context, errorCallback: ErrorCallback?): Boolean {
        // Only a trimmed copy is checked; the caller's text keeps its spaces.
        val address = email?.trim()
        // Null, empty and all-space input fail like a bad address, with the same error.
        if (!address.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(address).matches()) return true
        errorCallback?.onError(ErrorResponse(context.getString(R.string.common_error_invalid_email)))
        return false
    }
}
