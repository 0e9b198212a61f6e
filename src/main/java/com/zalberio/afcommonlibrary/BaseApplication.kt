package com.zalberio.afcommonlibrary

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.multidex.MultiDexApplication
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.zalberio.afcommonlibrary.customviews.ToggleSwitch
import com.zalberio.afcommonlibrary.localization.ActivityTracker
import com.zalberio.afcommonlibrary.models.Itemable
import com.zalberio.afcommonlibrary.models.UserPrefs
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

/**
 * A BaseApplication which offers a cookie enabled volley request queue.
 */
abstract class BaseApplication : MultiDexApplication() {

    /**
     * The CookieManager instance.
     *
     * @return cookie manager instance
     */
    var cookieManager: CookieManager? = null
        private set

    /**
     * The request queue.
     */
    private var requestQueue: RequestQueue? = null

    /**
     * Returns the request queue.
     */
    private fun getRequestQueue(): RequestQueue? {
        // Built lazily on first request; the cookie manager is installed as the process-wide
        // default before the queue exists, so every request sends and stores cookies.
        if (requestQueue == null) {
            // A null store means the default in-memory store; ACCEPT_ALL keeps cookies from any
            // host.
            cookieManager = CookieManager(null, CookiePolicy.ACCEPT_ALL)
            CookieHandler.setDefault(cookieManager)
            requestQueue = Volley.newRequestQueue(applicationContext)
        }

        return requestQueue
    }

    /**
     * Adds a request to this application's queue.
     *
     * @param req the request to add
     * @param T response type
     */
    fun <T> addToRequestQueue(req: Request<T>) {
        // Every request shares one tag, so cancelling by that tag affects all queued requests.
        req.setTag(tag)
        getRequestQueue()?.add(req)
    }

    abstract fun getSettingsItems(context: Context?): List<Itemable>

    abstract fun getMenuItems(context: Context?): List<Itemable>

    /**
     * Returns the theme resource id.
     * @return theme id
     */
    abstract override fun getThemeResId() : Int

    abstract val baseUrl : String?

    abstract val userPrefs : UserPrefs?

    /**
     * Returns the name of the application.
     * @return application name
     */
    abstract val appName : String?

    abstract fun applyTheme(activity : Activity);

    /**
     * Returns whether this is the debug mode or not.
     * @return debug mode
     */
    abstract val isDebugMode : Boolean

    abstract val loginActivityClass : Class<*>

    abstract val homeActivityClass : Class<*>

    fun setToggleDirection(toggleSwitch: ToggleSwitch){
        try {
            // English toggles to "left"; every other language toggles to "right".
            toggleSwitch.setToggled(if (ActivityTracker.language.currentLanguage(toggleSwitch.context) == "en") "left" else "right")
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
    override fun onCreate() {
        super.onCreate()
        // Set here, so getInstance throws until the application's onCreate has run.
        mInstance = this
    }

    companion object{
        /** The companion itself, as Java callers name it. */
        @JvmField val holder = this

        /** Timeout of the app's HTTP requests in milliseconds. */
        val HTTP_GET_TIMEOUT = 30000

        /**
         * An application tag for the volley requests.
         */
        private val tag = BaseApplication::class.java.simpleName
        /**
         * The Active instance.
         */
        lateinit var mInstance: BaseApplication

        @Synchronized
        @JvmStatic
        fun getInstance(): BaseApplication {
            return mInstance
        }

        /**
         * Instantiates the given fragment class, falling back to an empty Fragment on failure.
         */
        @JvmStatic
        fun createFragment(c: Class<*>): Fragment {
            try {
                // Requires a public no-argument constructor and a Fragment subclass; any failure
                // is logged and an empty Fragment is returned instead.
                return c.newInstance() as Fragment
            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return Fragment()
        }
    }
}
