package com.zalberio.afcommonlibrary.util

import android.content.Context
import com.android.volley.VolleyLog

/**
 * The app's log level, set once at start-up: at DEBUG and VERBOSE Volley traces its requests too.
 */
object AppLogger {

    @JvmStatic
    fun setup(context: Context, level: String) {
        VolleyLog.setTag(context.packageName)
        // Any other level, such as INFO, turns Volley's request tracing off.
        VolleyLog.DEBUG = level == "DEBUG" || level == "VERBOSE"
    }
}
