/*
 * Searches the stalls of one event by a typed term and shows them in a paged list. The list
 * adapter is also given device location fixes. onCreate reads the event from the arguments and
 * creates the adapter. onViewCreated sets up location, asks for permission if needed, wires the
 * listeners and runs the first search. Each search or scroll-triggered load goes through
 * onEndReached, which sends searchParams and the stored pagingLinks to StallRepository.
 * pagingCallback appends the page, keeps the new links and re-enables loading. A new search clears
 * the results first so that it starts from the first page. Location updates start in onViewCreated
 * and onResume and stop in onPause.
 */
package com.zalberio.aflibrary.stall

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.hideKeyboard
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.showErrors
import com.zalberio.afcommonlibrary.constants.Limits
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.event.models.Event
import com.zalberio.aflibrary.event.models.Stall
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.search.models.SearchStallParams
import com.zalberio.aflibrary.event.adapters.StallListViewAdapter
import com.zalberio.aflibrary.library.members.EventRepository
import com.zalberio.aflibrary.repository.StallRepository
import com.zalberio.aflibrary.utils.listviewpaginating.PaginatorFragment
import com.zalberio.aflibrary.utils.listviewpaginating.PagingScrollListener

class StallSearchFragment : Fragment(), PagingScrollListener.PagingSearchListener {
    /**
     * Built with this fragment as its PagingSearchListener, so scroll loading leads into
     * onEndReached; loading is re-enabled in both branches of pagingCallback.
     */
    private var scrollListener: PagingScrollListener = PagingScrollListener(this)
    /**
     * Links from the last page response, passed back on the next request; null means the next
     * request fetches the first page, and clearResults resets it to null.
     */
    private var pagingLinks: PagingLinks? = null
    private var paginator: PaginatorFragment? = null

    private var eventRepository: EventRepository? = null
    private var stallAdapter: StallListViewAdapter? = null

    private var fusedLocationClient: FusedLocationProviderClient? = null
    private lateinit var locationRequest: LocationRequest
    private lateinit var locationCallback: LocationCallback

    /**
     * event_id is set once in onCreate; term is overwritten from the text field on every
     * onEndReached.
     */
    val searchParams: SearchStallParams = SearchStallParams()

    private var event: Event? = null

    /**
     * Set only in onViewCreated after it requests permissions, so the onResume that follows does
     * not request them a second time.
     */
    private var locationPermissionRequested = false

    /**
     * The same list instance is handed to the adapter in onCreate, so changing it and calling
     * notifyDataSetChanged refreshes the ListView.
     */
    private val stalls: ArrayList<Stall> = ArrayList()
    /**
     * Forwards only the last location of each batch of fixes to the adapter; must run before
     * startLocationUpdates or onPause touch the lateinit callback.
     */
    private fun createLocationCallback() {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                val lastLocation = locationResult.lastLocation
                stallAdapter?.updateLocation(lastLocation)
            }
        }
    }

    /**
     * Intervals come from integer resources and are in milliseconds, as LocationRequest expects.
     */
    private fun configureLocationRequest() {
        locationRequest = LocationRequest()
        locationRequest.let {
            it.setInterval(resources.getInteger(R.integer.location_update_interval).toLong())
            it.setFastestInterval(resources.getInteger(R.integer.location_fastest_update_interval).toLong())
            it.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The event is stored in the arguments under its class name; as? yields null if it is
        // missing or of another type, and then event_id stays unset.
        event = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Event::class.java.name) as? Event
        event?.let {
            searchParams.event_id = it.id
        }
        eventRepository = EventRepository(activity)
        setHasOptionsMenu(true)

        // Created here, before any view exists, so onViewCreated can attach it to the ListView.
        stallAdapter = StallListViewAdapter(activity, stalls)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_stall_search, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning false leaves menu selections to other handlers.
        return false
    }

    override fun onPause() {
        // Stop location updates
        super.onPause()
        // Undoes the requestLocationUpdates in startLocationUpdates; onResume starts them again.
        fusedLocationClient?.removeLocationUpdates(locationCallback)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Same request code as both requestPermissions calls. Updates start only if coarse
        // location, which is first in the requested array, was granted; the fine-location result
        // is not read.
        if (requestCode == Limits.INSTANCE.maxCount) {
            if (permissions.isNotEmpty() && permissions[0] == Manifest.permission.ACCESS_COARSE_LOCATION) {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // start location updates
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Neither permission is held: request them unless onViewCreated already did, then
            // leave without starting updates.
            if (!locationPermissionRequested) requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ), Limits.INSTANCE.maxCount
            )
            return

        } else {
            // One of the two permissions is held, so updates restart after each onPause.
            startLocationUpdates()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Create fused location
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())

        // Both the callback and the request must exist before startLocationUpdates below uses
        // them.
        createLocationCallback()
        configureLocationRequest()

        // Optional child fragment; it only receives the paging meta from each response.
        paginator = childFragmentManager.findFragmentById(R.id.paginator_fragment) as? PaginatorFragment

        // start location updates
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ), Limits.INSTANCE.maxCount
            )
            locationPermissionRequested = true

        } else {
            startLocationUpdates()
        }
        // Search, Done or Enter in the term field runs a fresh search through onEditorAction.
        requireView().findViewById<AutoCompleteTextView>(R.id.search_term)?.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(v, actionId, event)
        }

        val listView = requireView().findViewById<ListView>(R.id.stall_list)
        listView.onItemClickListener = itemClickListener
        listView.adapter = stallAdapter
        // Paging
        listView.setOnScrollListener(scrollListener)

        requireView().findViewById<ImageButton>(R.id.search_button)?.setOnClickListener { view ->
            onSearchClick(view)
        }
        // First search when the view is created; pagingLinks is null here, so the first page is
        // fetched.
        onEndReached()
    }

    private val itemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        val selectedStall = parent.getItemAtPosition(position) as Stall
        // The adapter's item at the clicked position is cast to Stall and opened.
        openStallDetail(selectedStall)
    }

    /**
     * Callers run this only after a permission check or grant, so the lint warning is suppressed.
     * Looper.myLooper() is the main looper because the callers are lifecycle callbacks, so fixes
     * arrive on the UI thread.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        //request location
        fusedLocationClient!!.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.myLooper()
        )

        //Read last location
        activity?.let { activity ->
            fusedLocationClient!!.lastLocation.addOnSuccessListener(activity) {
                // The last known location can be null, for example before any fix; onLastLocation
                // ignores null.
                onLastLocation(it)
            }
        }

    }

    private fun onLastLocation(location: Location?) {
        location?.let {
            stallAdapter?.updateLocation(it)
        }
    }

    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // For example, IME_ACTION_SEARCH comes with a null event and searches. A plain Enter
        // key-down also searches, while Shift+Enter returns false and is passed on.
        return if (actionId == EditorInfo.IME_ACTION_SEARCH ||
            actionId == EditorInfo.IME_ACTION_DONE ||
            event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {

            if (event == null || !event.isShiftPressed) {
                // the user is done typing.
                clearResults()
                onEndReached()
                return true // consume.
            }
            false // pass on to other listeners.
        } else false
    }

    private fun onSearchClick(v: View) {
        clearResults()
        onEndReached()
    }

    /**
     * Serves both paging and new searches: whether it loads the next page or the first one depends
     * only on pagingLinks.
     */
    override fun onEndReached() {
        // hide keyboard
        hideKeyboard(this)

        // Set search params
        searchParams.term =
            requireView().findViewById<AutoCompleteTextView>(R.id.search_term).text.toString()

        if (searchParams.term == null) {
            return
        }

        // A new repository is created per request; the progress bar is handed over for the request
        // to use.
        val stallDataSource = StallRepository(activity)
        stallDataSource.searchStalls(searchParams, pagingLinks, pagingCallback,
            requireView().findViewById<ProgressBar>(R.id.progress_bar))
    }

    private val pagingCallback: PagingCallback<Stall> = object: PagingCallback<Stall> {
        override fun onDataPagingResponse(
            data: List<Stall>?,
            links: PagingLinks?,
            meta: PagingMeta?
        ) {
            // Kept for the next onEndReached, which asks for the page these links describe.
            pagingLinks = links

            data?.let {
                stalls.addAll(it)
                stallAdapter?.notifyDataSetChanged()
            }
            // Ready for pagination
            scrollListener.setLoadEnabled(true)
            paginator?.updatePaging(meta)
        }

        // Errors also re-enable loading, so scrolling to the end again retries the request.
        override fun onError(error: ErrorResponse?) {
            showErrors(this@StallSearchFragment, error, null)
            scrollListener.setLoadEnabled(true)
        }
    }

    /**
     * Empties the list and drops the links, so the following onEndReached starts again from page
     * one.
     */
    fun clearResults() {
        stalls.clear()
        stallAdapter?.notifyDataSetChanged()
        pagingLinks = null
    }

    private fun openStallDetail(stall: Stall) {
        // The stall is keyed by its class name, the same scheme used for the event in onCreate.
        val bundle = Bundle().apply {
            putSerializable(Stall::class.java.name, stall)
        }
        // Opens StallDetailFragment in a new screen through CommonActivity's launcher with the
        // stall bundle.
        CommonActivity.launcher.launch(activity, StallDetailFragment::class.java, bundle, 0, true)
    }
}
