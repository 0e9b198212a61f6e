/*
 * Shows a five-page tabbed search screen in which one shared text field drives the search fragment
 * on the selected page. onCreate builds the TopMenuItem list, whose order fixes the page indices,
 * hands it to SearchPagerAdapter, and ties the ViewPager to the SlidingTabView. Text edits and
 * keyboard search actions go through search(), and page changes go through onPageSelected. Both
 * copy the typed term into currentFragment's search params and ask it to reload. currentFragment
 * is the one piece of shared state: activity results and near-filter callbacks are forwarded only
 * to it, and it is null while a page whose fragment is not a SearchFragment is shown.
 */
package com.zalberio.aflibrary.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.model.LatLng
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.models.TopMenuItem
import com.zalberio.afcommonlibrary.slidingtab.SlidingTabView
import com.zalberio.afcommonlibrary.util.ErrorCallback
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.members.LibraryRepository
import com.zalberio.aflibrary.location.NearFilterListener
import com.zalberio.aflibrary.search.models.BookSearchParams
import com.zalberio.aflibrary.search.models.SearchLibraryParams

class SearchPagerActivity : AppCompatActivity(), ErrorCallback, NearFilterListener {

    /**
     * Fragment of the page on screen. It is set in onCreate for page 0 and replaced on each page
     * selection, so it becomes null when the selected page's fragment is not a SearchFragment.
     */
    private var currentFragment: SearchFragment? = null
    private lateinit var pagerAdapter: SearchPagerAdapter
    /**
     * The adapter holds this same list, and a list index is a ViewPager position, so all items are
     * added before the adapter is created.
     */
    private var menuItemList: ArrayList<TopMenuItem> = ArrayList()
    private lateinit var locationHelper: LibraryRepository


    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageScrollStateChanged(position: Int) {
        }

        // Called with the index of the newly shown page
        override fun onPageSelected(position: Int) {
            // position indexes menuItemList directly, which relies on the adapter reporting
            // menuItemList.size pages.
            val item = menuItemList[position]

            // The jobs page at position 3 holds a plain Fragment, so this cast gives null there
            // and the block below is skipped.
            currentFragment =  item.fragment as? SearchFragment

            // Carries the term typed on the previous page over to the newly selected one, so
            // switching tabs reruns the same text against another kind of result.
            currentFragment?.let { frag ->
                frag.getSearchParams().term = findViewById<EditText>(R.id.input_search).text.toString()
                frag.reloadResults()
                val params = frag.getSearchParams()

                currentFragment?.setSearchParams(params)
            }

            // An item with no icon keeps whatever icon the previous page set.
            item.drawableResId?.let {
                findViewById<ImageView>(R.id.icon).setImageResource(it)
            }

            // The hint is updated on every selection, including the jobs page.
            findViewById<EditText>(R.id.input_search).apply {
                hint = item.placeholder
            }
        }

    }



    /**
     * Shared by the text watcher and the keyboard action. It writes the field's text into the
     * current fragment's params and passes them back through setSearchParams, and it does nothing
     * while the selected page has no SearchFragment.
     */
    private fun search() {

        currentFragment?.reloadResults()

        currentFragment?.getSearchParams()?.term = findViewById<EditText>(R.id.input_search).text.toString()

        currentFragment?.let { frag ->
            frag.setSearchParams(frag.getSearchParams()!!)
        }


    }

    /**
     * && binds tighter than ||, so the test is: an IME search or done action, or an Enter key-down
     * event. For example, Enter with Shift held returns false and leaves the key to the field,
     * while plain Enter runs search() and returns true to consume it.
     */
    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || event != null
                && event.action == KeyEvent.ACTION_DOWN
                && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event == null || !event.isShiftPressed) {
                search()
                return true
            }
        }
        return false
    }

    private val searchTextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Runs a search after every edit, so each keystroke reaches the current fragment.
        override fun afterTextChanged(s: Editable?) {

            search()

        }

    }


    // Behavior 1: only the current fragment is resumed
    class SearchPagerAdapter(fm: FragmentManager, private val menuItems: ArrayList<TopMenuItem>) :  FragmentPagerAdapter(fm,
            1
    ) {

        override fun getCount(): Int {
            return menuItems.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return menuItems[position].title
        }


        /**
         * Returns the prebuilt fragment from the list. FragmentPagerAdapter asks for it only when
         * the FragmentManager has no fragment for that position yet.
         */
        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return menuItems[position].fragment

        }
    }


    /**
     * Results go only to the fragment on the selected page, before the activity's own handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        currentFragment?.onActivityResult(requestCode, resultCode, data)

        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        super.setContentView(R.layout.activity_search_library_pager)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<SlidingTabView>(R.id.tabs).apply {

            setTextColor(androidx.core.content.ContextCompat.getColor(
                    this@SearchPagerActivity,
                    R.color.white
            ))

            setSelectedIndicatorColors(androidx.core.content.ContextCompat.getColor(
                    this@SearchPagerActivity,
                    R.color.white
            ))
        }

        findViewById<ImageView>(R.id.icon).apply {
            setImageResource(
                    R.drawable.library_home_icon_keyboard_library
            )
        }

        findViewById<EditText>(R.id.input_search).apply {
            setHint(R.string.action_bar_search_hint_libraries)
        }

        // Set by hand because ViewPager does not call onPageSelected for the first page it shows,
        // index 0, which is this libraries fragment.
        currentFragment =
                LibrarySearchFragment.newInstance(findViewById<EditText>(R.id.input_search).text.toString())

        // The order of the adds fixes the page indices: 0 libraries, 1 books, 2 events, 3 jobs, 4
        // people.
        menuItemList.add(
                TopMenuItem(currentFragment!!,
                        getString(R.string.libraries),
                        getString(R.string.action_bar_search_hint_libraries),
                        R.drawable.library_home_icon_keyboard_library
                )
        )

        val bookListFragment = SearchBookListFragment.newInstance(BookSearchParams(), true)

        menuItemList.add(
                TopMenuItem(bookListFragment,
                        getString(R.string.books),
                        getString(R.string.action_bar_search_hint_books),
                        R.drawable.library_home_icon_keyboard_book

                )
        )


        menuItemList.add(
                TopMenuItem(EventSearchFragment.newInstance(findViewById<EditText>(R.id.input_search).text.toString()),
                        getString(R.string.events),
                        getString(R.string.action_bar_search_hint_event),
                        R.drawable.library_home_icon_keyboard_event
                )
        )

        // A bare Fragment rather than a SearchFragment, so selecting this page clears
        // currentFragment.
        menuItemList.add(
                TopMenuItem(Fragment(),
                        getString(R.string.jobs),
                        getString(R.string.action_bar_search_hint_jobs),
                        R.drawable.library_home_icon_01
                )
        )

        menuItemList.add(
                TopMenuItem(
                        UserSearchFragment.newInstance(findViewById<EditText>(R.id.input_search).text.toString()),
                        getString(R.string.people),
                        getString(R.string.action_bar_search_hint_users),
                        R.drawable.library_home_icon_keyboard_user
                )
        )

        pagerAdapter = SearchPagerAdapter(supportFragmentManager, menuItemList)

        findViewById<ViewPager>(R.id.pager).apply {
            adapter = pagerAdapter
            addOnPageChangeListener(pageChangeListener)
        }
        // The tab strip is attached only after the pager has its adapter and listener.
        findViewById<SlidingTabView>(R.id.tabs).setViewPager(findViewById(R.id.pager))

        locationHelper = LibraryRepository(this)

        // The watcher and the editor action below both end in search().
        findViewById<EditText>(R.id.input_search).addTextChangedListener(searchTextWatcher)

        findViewById<EditText>(R.id.input_search)?.apply {

            setOnEditorActionListener { view, actionId, event -> onEditorAction(view, actionId, event) }
        }

    }

    /**
     * The Up arrow closes the activity, and the call still falls through to super, whose result is
     * returned.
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
     * Only library params carry a location, so for other fragments the callback has no effect. A
     * null latLng clears both coordinates, and the zoom level is stored as the radius.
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
                activity: Activity, fragmentClass: Class<out androidx.fragment.app.Fragment>
        ): Intent {
            val intent = Intent(activity, SearchPagerActivity::class.java)
            intent.putExtra(CommonActivity.fragmentClassKey, fragmentClass)
            return intent
        }

        /**
         * The fragment class travels as a Serializable extra under
         * CommonActivity.fragmentClassKey.
         */
        public fun start(activity: Activity, fragmentClass: Class<out androidx.fragment.app.Fragment>) {
            val intent = createIntent(activity, fragmentClass)
            activity.startActivity(intent)
        }
    }
}
