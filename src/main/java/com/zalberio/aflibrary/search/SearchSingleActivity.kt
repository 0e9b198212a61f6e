/*
 * Shows one search fragment, chosen by the Class extra stored under
 * CommonActivity.fragmentClassKey, below a search field whose icon and hint match that kind of
 * search. onCreate asks BaseApplication.holder for an instance of that class only to choose among
 * the four search* methods. Each of these builds a fresh fragment from the field's text and mounts
 * it in content_frame through showFragment. From then on, currentFragment is the shared state:
 * every edit writes the term into its params and reloads it, and activity results and near-filter
 * callbacks are forwarded to it.
 */
package com.zalberio.aflibrary.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.zalberio.afcommonlibrary.BaseApplication
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.util.ErrorCallback
import com.zalberio.afcommonlibrary.extensions.replaceFragment
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.members.LibraryRepository
import com.zalberio.aflibrary.location.NearFilterListener
import com.zalberio.aflibrary.search.models.BookSearchParams
import com.zalberio.aflibrary.search.models.SearchLibraryParams

class SearchSingleActivity : AppCompatActivity(), ErrorCallback, NearFilterListener {

    /**
     * The search fragment the field drives. showFragment replaces it with the instance that
     * replaceFragment returns.
     */
    private var currentFragment: SearchFragment? = null
    private lateinit var locationHelper: LibraryRepository


    private fun searchEvents() {
        currentFragment = showFragment(EventSearchFragment.newInstance(findViewById<EditText>(R.id.input_search).text.toString()),
                R.drawable.library_home_icon_keyboard_event, R.string.action_bar_search_hint_event)

    }

    /**
     * Unlike the other search methods, this one passes the term inside a BookSearchParams. It also
     * assigns currentFragment before showFragment, which then overwrites it with the mounted
     * instance.
     */
    private fun searchBooks() {
        val searchBookParams = BookSearchParams()

        searchBookParams.term = findViewById<EditText>(R.id.input_search).text.toString()

        val bookListFragment =
                SearchBookListFragment.newInstance(searchBookParams, true)
                currentFragment = bookListFragment
        showFragment(bookListFragment, R.drawable.library_home_icon_keyboard_book, R.string.action_bar_search_hint_books)

    }

    private fun searchPeople() {
        currentFragment = UserSearchFragment.newInstance(findViewById<EditText>(R.id.input_search).text.toString())
        showFragment(currentFragment, R.drawable.library_home_icon_keyboard_user, R.string.action_bar_search_hint_users)

    }


    /**
     * Updates the icon and hint, then mounts the fragment and stores the instance returned. With a
     * null fragment nothing changes, and the existing currentFragment is returned.
     */
    private fun showFragment(fragment: SearchFragment?, icon: Int, placeHolder: Int): SearchFragment? {
        fragment?.let { frag ->

            findViewById<ImageView>(R.id.icon).apply {
                setImageResource(
                        icon
                )
            }

            findViewById<EditText>(R.id.input_search).apply {
                setHint(placeHolder)
            }

            currentFragment = replaceFragment(
                    frag,
                    R.id.content_frame
            ) as SearchFragment
        }

        return currentFragment
    }

    private fun searchLibraries() {
        currentFragment = LibrarySearchFragment.newInstance(findViewById<EditText>(R.id.input_search).text.toString())
        showFragment(currentFragment, R.drawable.library_home_icon_keyboard_library, R.string.action_bar_search_hint_libraries)



    }

           private val searchTextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Writes the term into the existing params object, reloads, then passes the same object
        // back. If getSearchParams returns null, the edit has no effect.
        override fun afterTextChanged(s: Editable?) {

            currentFragment?.let {
                it.getSearchParams()?.apply {
                    term = findViewById<EditText>(R.id.input_search).text.toString()

                    currentFragment?.reloadResults()
                    currentFragment?.setSearchParams(this)
                }

            }

        }

    }


    /**
     * Results go only to the mounted search fragment, before the activity's own handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        currentFragment?.onActivityResult(requestCode, resultCode, data)

        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        super.setContentView(R.layout.activity_search_books)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        try {

            // A missing extra or a value that is not a Class makes this cast throw, which ends in
            // the catch below.
            val launcher = intent
                    .getSerializableExtra(CommonActivity.fragmentClassKey) as Class<*>

            currentFragment = BaseApplication.holder.createFragment(
                    launcher
            ) as SearchFragment

            // The instance from the holder only picks the branch. A SearchFragment of any other
            // type stays in currentFragment but is not mounted.
            if(currentFragment is SearchBookListFragment) {
                searchBooks()

            } else if(currentFragment is UserSearchFragment) {
                searchPeople()

            } else if(currentFragment is EventSearchFragment) {
                searchEvents()
            } else if(currentFragment is LibrarySearchFragment) {
                searchLibraries()
            }

        } catch (e: Exception) {
            // A missing or unusable fragment class leaves the screen without results
        }




        locationHelper = LibraryRepository(this)

        // Registered after the first fragment is mounted, so edits from here on reach it.
        findViewById<EditText>(R.id.input_search).addTextChangedListener(searchTextWatcher)

    }

    /**
     * The Up arrow closes the activity, and the call still falls through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> {
                finish()
            }

        }

        return super.onOptionsItemSelected(item)
    }

    override fun onError(error: ErrorResponse?) {
        showErrors(error)
    }

    /**
     * Only library params take a location. A null latLng clears both coordinates, and the zoom
     * level becomes the radius.
     */
    override fun onNearFilterFragmentInteraction(latLng: LatLng?, zoom: Int?) {
        currentFragment?.let {
            it.getSearchParams()?.let { searchParams ->
                if(searchParams is SearchLibraryParams) {

                    searchParams.lat = latLng?.latitude
                    searchParams.lng = latLng?.longitude
                    searchParams.radius = zoom

                    currentFragment?.setSearchParams(searchParams)
                }

            }
        }
    }

    companion object {
        private fun createIntent(
                activity: Activity?, fragmentClass: Class<out Fragment>
        ): Intent {
            val intent = Intent(activity, SearchSingleActivity::class.java)
            intent.putExtra(CommonActivity.fragmentClassKey, fragmentClass)
            return intent
        }

        fun start(activity: Activity?, fragmentClass: Class<out Fragment>) {
            val intent = createIntent(activity, fragmentClass)
            activity?.startActivity(intent)
        }

        /**
         * Stores requestCode in the caller's bundle under CommonActivity.pageKey, then copies that
         * bundle into the intent, so the started screen receives the same code it was opened with.
         */
        public fun startForResult(activity: Activity?, fragmentClass: Class<out Fragment>, bundle: Bundle, requestCode: Int) {
            val intent = createIntent(activity, fragmentClass)
            bundle.putInt(CommonActivity.pageKey, requestCode)
            intent.putExtras(bundle)
            activity?.startActivityForResult(intent, requestCode)
        }
    }
}
