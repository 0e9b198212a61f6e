/*
 * Stores a language code in a private preferences file and pushes it into a context's resources
 * and the default Locale. track and register both apply the stored code. switchLanguage flips the
 * code between "en" and "bn", applies it, then tells the listener from the latest register call.
 */
package com.zalberio.afcommonlibrary.localization

import android.app.Activity
import android.content.Context
import java.util.Locale

/**
 * Keeps the app's chosen language ("en" or "bn") and applies it to every activity that is tracked.
 */
object ActivityTracker {

    interface LanguageListener {
        fun onLanguageChanged(language: String)
    }

    private const val prefsName = "language"
    private const val languageKey = "LANGUAGE"
    private var listener: LanguageListener? = null

    val language: ActivityTracker get() = this

    /**
     * Reads "en" when nothing is stored yet.
     */
    fun currentLanguage(context: Context): String =
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(languageKey, "en") ?: "en"

    fun track(activity: Activity) {
        applyLanguage(activity)
    }

    fun register(activity: Activity, listener: LanguageListener?) {
        this.listener = listener
        applyLanguage(activity)
    }

    fun applyLanguage(context: Context?) {
        if (context == null) return
        val locale = Locale(currentLanguage(context))
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    fun switchLanguage(context: Context?) {
        if (context == null) return
        // Any stored value other than "en" flips to "en".
        val next = if (currentLanguage(context) == "en") "bn" else "en"
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(languageKey, next).apply()
        // apply() updates the in-memory preferences at once, so the new code is read here before
        // the disk write ends.
        applyLanguage(context)
        listener?.onLanguageChanged(next)
    }
}
