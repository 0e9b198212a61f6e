/*
 * Shows event search results in a list and opens an event's detail screen when one is tapped.
 * onCreate builds the repository and an adapter over the shared `events` list, and takes an
 * optional search term from the fragment arguments. onViewCreated wires up the list, either asks
 * for location permission or reads the device location, and then starts a search with the current
 * parameters. The paging callback replaces the list contents with each response and refreshes the
 * adapter.
 */
package com.zalberio.aflibrary.search

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.adapters.CommonItemListAdapter
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.constants.Limits
import com.zalberio.afcommonlibrary.models.SearchableParams
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.geo.LocationTracker
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.event.models.Event
import com.zalberio.aflibrary.event.models.EventSearchParams
import com.zalberio.aflibrary.event.fragments.EventDetailFragment2
import com.zalberio.aflibrary.library.members.LibraryRepository
import kotlinx.android.synthetic.main.fragment_event_search.*

class EventSearchFragment : SearchFragment() {

    private var adapter: CommonItemListAdapter? = null
    private var repository: LibraryRepository? = null
    private var location: Location? = null
    // Passed to every search call and reset to null by reloadResults; the responses shown here
    // never assign it.
    var pagingLinks: PagingLinks? = null
    // The same list instance is handed to the adapter, so every change to it must be followed by
    // notifyDataSetChanged.
    private val events = arrayListOf<Event>()
    // The instance is always an EventSearchParams, which the cast in onViewCreated relies on.
    val currentSearchParams: SearchableParams = EventSearchParams()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        repository = LibraryRepository(activity)
        // activity!! throws if the fragment is not attached yet.
        adapter = CommonItemListAdapter(activity!!, events, R.drawable.placeholder_event)
        (arguments?.getSerializable("ARG_SEARCH_PARAMS") as? String)?.let { currentSearchParams.term = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_event_search, container, false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {

        // The request code must be the same one passed to requestPermissions in onViewCreated.
        // Location is read only when the first permission in the result is coarse location and it
        // was granted.
        if (requestCode == Limits.INSTANCE.maxCount &&
                permissions.isNotEmpty() && grantResults.isNotEmpty() &&
                permissions[0] == Manifest.permission.ACCESS_COARSE_LOCATION &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadLocation()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView.setOnItemClickListener(::onItemClick)
        listView.adapter = adapter

        // Permission is requested only when neither fine nor coarse location is granted; either
        // one is enough to read the location straight away.
        if (ContextCompat.checkSelfPermission(context!!,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context!!,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION), Limits.INSTANCE.maxCount)
        } else {
            loadLocation()
        }

        // The search starts at once and does not wait for the permission answer or a location fix.
        repository!!.searchEvents(currentSearchParams as EventSearchParams, pagingLinks, pagingCallback, null)
    }

    // Clears the list and the paging links but starts no new search.
    override fun reloadResults() {
        events.clear()
        adapter?.notifyDataSetChanged()
        pagingLinks = null
    }

    override fun getSearchParams(): SearchableParams {
        return currentSearchParams
    }

    override fun setSearchParams(searchParams: SearchableParams) {
        // Searches with the given parameters but does not store them, so getSearchParams still
        // returns the earlier object. Passing anything other than EventSearchParams throws
        // ClassCastException.
        repository!!.searchEvents(searchParams as EventSearchParams, pagingLinks, pagingCallback, null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning false leaves every menu item for other handlers to process.
        return false
    }

    /**
     * Listeners
     */

    private fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The cast assumes that every adapter item is an Event.
        val event = parent.getItemAtPosition(position) as Event
        openEventDetail(event)
    }

    /**
     * Utils
     */

    @SuppressLint("MissingPermission")
    private fun loadLocation() {
        val tracker = LocationTracker(context)

        // check if a location can be obtained
        if (!tracker.canGetLocation) {
            // ask the user to change the settings
            tracker.showSettingsAlert()
            // If no location is available, the previously stored location, possibly null, is kept.
            return
        }

        location = tracker.location
    }

    private fun openEventDetail(event: Event) {
        val bundle = Bundle()
        // The event is stored under the fully qualified class name of Event.
        bundle.putSerializable(Event::class.java.name, event)
        CommonActivity.launcher.launch(activity, EventDetailFragment2::class.java, bundle, 0, true)
    }

    /**
     * Callback
     */

    private val pagingCallback = object : PagingCallback<Event> {
        override fun onDataPagingResponse(data: List<Event>?, links: PagingLinks?, meta: PagingMeta?) {
            // A null page leaves the current list untouched. Any other response replaces the whole
            // list instead of appending to it, and links and meta are ignored.
            if (data == null) return
            events.clear()
            events.addAll(data)
            adapter?.notifyDataSetChanged()
        }

        override fun onError(response: ErrorResponse?) {
            showErrors(response)
        }
    }

    companion object Factory {

        fun newInstance(searchParams: String?): EventSearchFragment {
            val fragment = EventSearchFragment()
            val args = Bundle()
            // Stored under the same key that onCreate reads the term from.
            args.putSerializable("ARG_SEARCH_PARAMS", searchParams)
            fragment.arguments = args
            return fragment
        }
    }

}
