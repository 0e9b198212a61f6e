/*
 * Hosts one fragment that is chosen at run time. The companion's helpers put the fragment's Class,
 * an optional title resource id, a home-as-up flag and sometimes a request code into an Intent
 * aimed at this activity. onCreate reads them back, builds the fragment through
 * BaseApplication.createFragment and places it in the container view. The hosted fragment is kept
 * so that activity results are forwarded to it before the default handling, and on start the
 * activity registers itself with ActivityTracker.language.
 */
package com.zalberio.afcommonlibrary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.localization.ActivityTracker

open class CommonActivity : AppCompatActivity() {

    /**
     * Intent keys and helpers for showing a fragment class inside this activity.
     */
    companion object Launcher {
        /** The companion itself, as Java callers name it. */
        @JvmField val launcher = this

        /**
         * Only the class and the title are set here; each caller adds its own home-as-up flag and
         * request code afterwards.
         */
        fun createIntent(activity: Activity?, fragmentClass: Class<*>, titleResId: Int): Intent {
            val intent = Intent(activity, CommonActivity::class.java)
            intent.putExtra(fragmentClassKey, fragmentClass)
            intent.putExtra(fragmentTitleResIdKey, titleResId)
            return intent
        }

        /**
         * Starts any activity class, not only this one; the bundle's entries become top-level
         * extras, and nothing starts when activity is null.
         */
        fun launch(activity: Activity?, activityClass: Class<*>, bundle: Bundle? = null) {
            val intent = Intent(activity, activityClass)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            activity?.startActivity(intent)
        }

        /**
         * Errors while building or starting the intent are printed and swallowed, so a failed
         * launch is silent to the caller. The bundle is merged after the home-as-up flag, so a
         * bundle entry with the same key overrides it.
         */
        fun launchFragment(activity: Activity?, fragmentClass: Class<*>, bundle: Bundle, titleResId : Int = 0, displayHomeAsUp: Boolean = false) {
            try {
                val intent = createIntent(activity, fragmentClass, titleResId)
                intent.putExtra(displayHomeAsUpKey, displayHomeAsUp)
                intent.putExtras(bundle)
                activity?.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * The request code is stored as an extra and also passed to startActivityForResult, so the
         * result comes back to the calling activity's onActivityResult under that code.
         */
        fun launchFragmentForResult(activity: Activity?, fragmentClass: Class<*>, requestCode: Int, titleResId: Int, displayHomeAsUp: Boolean) {
            val intent = createIntent(activity, fragmentClass, titleResId)
            intent.putExtra(displayHomeAsUpKey, displayHomeAsUp)
            intent.putExtra(intentRequestCodeKey, requestCode)
            activity?.startActivityForResult(intent, requestCode)
        }

        /**
         * Here the bundle is merged first, so the flag and request code put in afterwards win over
         * bundle keys with the same names.
         */
        fun launchFragmentWithBundleForResult(activity: Activity?, fragmentClass: Class<*>, bundle: Bundle?, requestCode: Int, titleResId: Int, displayHomeAsUp: Boolean) {
            val intent = createIntent(activity, fragmentClass, titleResId)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            intent.putExtra(displayHomeAsUpKey, displayHomeAsUp)
            intent.putExtra(intentRequestCodeKey, requestCode)
            activity?.startActivityForResult(intent, requestCode)
        }

        /** Hosts the fragment class here, with the bundle in the intent extras and the title, if not 0. */
        fun launch(activity: Activity?, fragmentClass: Class<*>, bundle: Bundle?, toolbarTitleRes: Int, displayHomeAsUp: Boolean) {
            // A null bundle becomes an empty one because launchFragment requires a non-null
            // Bundle.
            launchFragment(activity, fragmentClass, bundle ?: Bundle(), toolbarTitleRes, displayHomeAsUp)
        }

        /** As above; with useActivityForResult the caller gets the result back under requestCode. */
        fun launch(activity: Activity?, fragmentClass: Class<*>, bundle: Bundle?, requestCode: Int, toolbarTitleRes: Int, useActivityForResult: Boolean) {
            // Both branches always enable home-as-up; requestCode is ignored when
            // useActivityForResult is false.
            if (useActivityForResult) {
                launchFragmentWithBundleForResult(activity, fragmentClass, bundle, requestCode, toolbarTitleRes, true)
            } else {
                launch(activity, fragmentClass, bundle, toolbarTitleRes, true)
            }
        }

        /**
         * onCreate reads this extra back and casts it to Class<*>, so it must hold a Class.
         */
        val fragmentClassKey = "FRAGMENT_CLASS"

        val fragmentTitleResIdKey = "FRAGMENT_TITLE_RES_ID"

        val intentRequestCodeKey = "INTENT_REQUEST_CODE"

        val displayHomeAsUpKey = "DISPLAY_HOME_AS_UP"

        /** The page a paged list screen starts on. */
        val pageKey = "PAGE"

        /** How a list screen is used, e.g. for picking. */
        val modeKey = "MODE"
    }

    /**
     * Set from the intent in onCreate or by subclasses through setFragment; it is the target of
     * forwarded activity results.
     */
    private var fragment: Fragment? = null

    protected fun setFragment(fragment: Fragment?) {
        this.fragment = fragment
    }

    /**
     * replace removes whatever fragment is already in the container; a null fragment commits no
     * transaction.
     */
    private fun replaceFragment(fragment: Fragment?): Fragment? {
        if (fragment != null) {
            val fm = supportFragmentManager
            val trans = fm.beginTransaction()
            trans.replace(ViewIds.fragmentContainer, fragment)
            trans.commit()
        }
        return fragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        fragment?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * setContentView must run first so that the container exists for the transaction. Any failure,
     * such as a missing or non-Class extra, or a missing action bar when a title is given, is
     * printed and leaves the container empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.commonActivity)
        try {
            val displayHomeAsUp = intent.getBooleanExtra(displayHomeAsUpKey, false)
            supportActionBar?.setDisplayHomeAsUpEnabled(displayHomeAsUp)

            val clazz = intent.getSerializableExtra(fragmentClassKey) as Class<*>
            val titleResId = intent.getIntExtra(fragmentTitleResIdKey, 0)
            // A title id of 0 means that no title was requested; launchFragment uses 0 as its
            // default.
            if (titleResId != 0){
                supportActionBar!!.setTitle(titleResId)
            }

            // createFragment returns a plain empty Fragment if the class cannot be instantiated,
            // so once this line is reached, something is always placed in the container.
            fragment = BaseApplication.createFragment(clazz)
            replaceFragment(fragment)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // The up arrow only closes this activity; it does not navigate to a parent screen.
        return if (itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    public override fun onStart() {
        super.onStart()
        ActivityTracker.language.track(this)
    }
}
