package com.zalberio.afcommonlibrary.util

import android.content.Context
import com.zalberio.afcommonlibrary.R
import com.zalberio.afcommonlibrary.api.models.ErrorResponse

/**
 * Checks Bangladeshi mobile numbers and brings them to the one form the server stores and logs in
 * with: 11 digits, "01" then the operator digit (3 to 9) and 8 more, e.g. "01712345678".
 *
 * Accepted input: that form, the same with the country code ("+8801712345678", "8801712345678",
 * "008801712345678"), or without the leading 0 ("1712345678"). Spaces, dashes, dots and brackets
 * are ignored, and Bengali digits count like ASCII ones. An input counts as a mobile number in the
 * first place when it starts with a digit or '+' (aflibrary's MobileNumberTextWatcher).
 */
object MobileVerifier {

    /** The text of the error thrown by [normalize]; [validateMobile] reports the string resource. */
    const val INVALID_MOBILE_MESSAGE = "Enter a valid mobile number, e.g. 01712345678"

    /**
     * Checked only after the prefixes are stripped, so it sees the local form alone.
     */
    private val LOCAL_FORM = Regex("^01[3-9][0-9]{8}$")
    private const val COUNTRY_CODE = "88"

    /**
     * The number in its stored form ("01712345678").
     *
     * @throws IllegalArgumentException with a message for the user when [mobile] is not a
     * Bangladeshi mobile number
     */
    @JvmStatic
    fun normalize(mobile: String?): String {
        return toLocalForm(mobile) ?: throw IllegalArgumentException(INVALID_MOBILE_MESSAGE)
    }

    /**
     * True when [mobile] is a valid number (see [normalize]). Otherwise the callback, when given,
     * gets an error whose message is the string resource common_error_invalid_mobile (or the
     * English text when there is no context), and false is returned.
     */
    @JvmStatic
    fun validateMobile(context: Context?, errorCallback: ErrorCallback?, mobile: String?): Boolean {
        if (toLocalForm(mobile) != null) return true
        val message = context?.getString(R.string.common_error_invalid_mobile) ?: INVALID_MOBILE_MESSAGE
        errorCallback?.onError(ErrorResponse(message))
        return false
    }

    private fun toLocalForm(mobile: String?): String? {
        if (mobile == null) return null
        val trimmed = mobile.trim()
        val digits = StringBuilder()
        for ((index, ch) in trimmed.withIndex()) {
            // Any other character, a letter or a '+' past the start, rejects the whole input.
            when {
                // Character.digit also reads other scripts' digits, such as Bengali '১'.
                Character.digit(ch, 10) >= 0 -> digits.append(Character.digit(ch, 10))
                ch == '+' && index == 0 -> Unit
                // Separators are dropped: "017-1234 5678" reads as "01712345678".
                ch == ' ' || ch == '-' || ch == '.' || ch == '(' || ch == ')' -> Unit
                else -> return null
            }
        }

        var number = digits.toString()
        // The international "00" prefix first: "008801712345678" becomes "8801712345678", handled
        // below.
        if (number.startsWith("00")) number = number.substring(2)
        // "+880 1712345678" and "+88 01712345678" are the same number: 88 is the country code and
        // the 0 belongs to the local form.
        if (number.length == 13 && number.startsWith(COUNTRY_CODE)) number = number.substring(COUNTRY_CODE.length)
        // Only a 10-digit text starting with 1 gets its 0 back: "1712345678" becomes
        // "01712345678".
        if (number.length == 10 && number.startsWith("1")) number = "0$number"
        // Anything else, such as 12 digits or a bad operator digit like "01212345678", gives null.
        return if (LOCAL_FORM.matches(number)) number else null
    }
}
