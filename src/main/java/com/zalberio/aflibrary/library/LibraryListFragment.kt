/*
 * Shows the user's libraries in a paged list and keeps a user location flowing to the list adapter
 * and the suggested-libraries child fragment. onViewCreated wires everything: it finds the child
 * fragments, builds the location client, callback and request, then either asks for location
 * permission or starts updates. It then sets up the list and calls onEndReached to fetch the first
 * page. Each page response stores the paging links that the next onEndReached sends back, and it
 * re-enables loading on the scroll listener whether the call succeeded or failed. Location updates
 * stop in onPause and are registered again in onResume.
 */
package com.zalberio.aflibrary.library

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.constants.Limits
import com.zalberio.afcommonlibrary.models.UserPrefs
import com.zalberio.afcommonlibrary.util.ProgressHelper
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.showErrors
import com.zalberio.aflibrary.AppIds
import com.zalberio.aflibrary.AppIntegers
import com.zalberio.aflibrary.AppLayouts
import com.zalberio.aflibrary.AppStrings
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.auth.models.AccessPermission
import com.zalberio.aflibrary.library.adapters.LibraryListViewAdapter
import com.zalberio.aflibrary.library.members.LibraryRepository
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.newsfeed.SuggestedLibrariesToJoinFeedFragment
import com.zalberio.aflibrary.views.helpers.AccessChecker
import com.zalberio.aflibrary.ui.http.LibraryListApi
import com.zalberio.aflibrary.utils.listviewpaginating.PagingScrollListener
import com.zalberio.aflibrary.utils.listviewpaginating.PaginatorFragment

/**
 * onEndReached is the PagingScrollListener.PagingSearchListener callback that loads the next page
 * when the list is scrolled to its end.
 */
class LibraryListFragment : Fragment(), PagingScrollListener.PagingSearchListener {
    private var suggestedLibrariesFragment: SuggestedLibrariesToJoinFeedFragment? = null
    private var paginatorFragment: PaginatorFragment? = null
    /**
     * Set only from the one-off last known location in updateCurrentLocation, not from the
     * periodic updates.
     */
    private var currentLatLng: LatLng? = null

    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null
    private var locationRequest: LocationRequest? = null

    /**
     * Null until the first page response, so the first request is sent without links; each
     * response then replaces it, even with null.
     */
    private var pagingLinks: PagingLinks? = null
    lateinit var loader: ProgressHelper

    private var libraryLoader: LibraryRepository? = null
    private var libraryAdapter: LibraryListViewAdapter? = null
    /**
     * The same list object is handed to the adapter, so rows added here appear once
     * notifyDataSetChanged is called.
     */
    private val libraries = ArrayList<Library>()

    private var scrollListener = PagingScrollListener(this)
    private val itemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>, view: View, position: Int, id: Long ->
        onLibraryItemClick(parent, view, position, id)
    }

    /**
     * Must run before any requestLocationUpdates call, because the stored callback is passed
     * there. Each result sends the newest fix to both the suggested-libraries fragment (with a
     * null second argument) and the adapter.
     */
    private fun createLocationCallback(){
        locationCallback = object: LocationCallback(){
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                val last = locationResult.lastLocation
                suggestedLibrariesFragment?.onNearFilterFragmentInteraction(LatLng(last.latitude, last.longitude), null)
                libraryAdapter?.setUserLocation(LatLng(last.latitude, last.longitude))
            }
        }
    }

    /**
     * Interval and fastest interval come from integer resources, read as milliseconds by
     * LocationRequest.
     */
    private fun createLocationRequest(){
        locationRequest = LocationRequest()
        locationRequest?.setInterval(resources.getInteger(AppIntegers.locationUpdateInterval).toLong())
        locationRequest?.setFastestInterval(resources.getInteger(AppIntegers.locationFastestUpdateInterval).toLong())
        locationRequest?.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    }

    /**
     * Called only from onViewCreated after a location permission has been confirmed.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates(){
        // Looper.myLooper() delivers callbacks on the calling thread's looper, which is the main
        // thread here.
        fusedLocationClient!!.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
        // The last known location is read once, with the success listener scoped to the activity.
        activity?.also { at ->
            fusedLocationClient?.lastLocation?.addOnSuccessListener(at){
                updateCurrentLocation(it)
            }
        }
    }

    /**
     * A null location, meaning no cached fix, leaves currentLatLng and the adapter unchanged.
     */
    private fun updateCurrentLocation(location: Location?){
        location?.let {
            currentLatLng = LatLng(it.latitude, it.longitude)
            libraryAdapter?.setUserLocation(currentLatLng!!)
        }
    }

    private fun onLibraryItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        try {
            val library = parent?.getItemAtPosition(position) as Library

            // The tapped row's Library is packed into arguments for LibraryDetailFragment.
            CommonActivity.launcher.launch(activity, LibraryDetailFragment::class.java, LibraryArgs.companion.createLibraryArguments(library), 0, true)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    private fun onAddLibraryClick(view: View) {
        // The editor's result comes back to onActivityResult under REQUEST_ADD_LIBRARY.
        CommonActivity.launcher.launchFragmentForResult(activity, LibraryEditFragment::class.java, REQUEST_ADD_LIBRARY, AppStrings.addLibrary, true)
    }

    /**
     * Only an OK result for REQUEST_ADD_LIBRARY whose extra, keyed by the Library class name, is a
     * Library gets appended to the end of the list. Every other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ADD_LIBRARY) {
                val library = data?.getSerializableExtra(Library::class.java.name)
                if (library is Library) {
                    libraries.add(library)
                    libraryAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // The menu info gives the position of the long-pressed row.
        val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val listPosition = info.position

        // AppStrings.setAsDefault serves as both the item id and the title in onCreateContextMenu,
        // so the id check matches that entry.
        if (item.itemId == AppStrings.setAsDefault) {
            val library = libraryAdapter!!.getItem(listPosition) as Library
            activity?.let { Library.Companion.setDefaultLibrary(it, library) }

        }
        return super.onContextItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        activity?.setTitle(AppStrings.libraries)
        loader = ProgressHelper(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(AppLayouts.fragmentLibraryList, container, false)
    }

    /**
     * Stops callbacks while the fragment is not in the foreground; onResume registers them again.
     */
    override fun onPause() {
        super.onPause()
        fusedLocationClient?.removeLocationUpdates(locationCallback)
    }
    override fun onResume() {
        super.onResume()
        // Either fine or coarse permission is enough. With neither, updates are not registered and
        // no permission is requested here.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }

        // Relies on onViewCreated, which runs before onResume, having set the client, request and
        // callback.
        fusedLocationClient!!.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
    }
    @SuppressLint("RestrictedApi", "MissingPermission")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        paginatorFragment = childFragmentManager.findFragmentById(AppIds.paginatorFragment) as? PaginatorFragment
        suggestedLibrariesFragment = childFragmentManager.findFragmentById(AppIds.suggestedLibrariesFragment) as? SuggestedLibrariesToJoinFeedFragment

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())

        createLocationCallback()
        createLocationRequest()

        // With neither permission granted, both are requested. Otherwise updates start at once and
        // the last known location is read.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            val REQUEST_PERMISSIONS_REQUEST_CODE = Limits.INSTANCE.maxCount
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_PERMISSIONS_REQUEST_CODE)
        }else{
            startLocationUpdates()
        }

        registerForContextMenu(requireView().findViewById(AppIds.libraryListView))
        // Hidden at first; the same bar is handed to getUserLibraries on each page request.
        requireView().findViewById<ProgressBar>(AppIds.progressBar).visibility = View.GONE


        // init
        this.libraryLoader = LibraryRepository(activity)

        // events
        requireView().findViewById<ListView>(AppIds.libraryListView).onItemClickListener = itemClickListener


        // The adapter shares the libraries list, so updateItems and onActivityResult both change
        // what it shows.
        libraryAdapter = LibraryListViewAdapter(requireContext(), libraries)
        requireView().findViewById<ListView>(AppIds.libraryListView).adapter = libraryAdapter
        requireView().findViewById<ListView>(AppIds.libraryListView).setOnScrollListener(scrollListener)
        requireView().findViewById<FloatingActionButton>(AppIds.addLibraryButton).setOnClickListener { this.onAddLibraryClick(it) }

        // Hides the add button unless AccessChecker reports the library_create permission.
        if (!AccessChecker.setVisibilityByPermission(AccessPermission.library_create.toString(), null)) {
            requireView().findViewById<FloatingActionButton>(AppIds.addLibraryButton).visibility = View.GONE
        }


        // Loads the first page. pagingLinks is still null on a fresh fragment.
        onEndReached()
    }


    /**
     * Receives each page from LibraryListApi. Both outcomes end by re-enabling loading on the
     * scroll listener.
     */
    private val pagingCallback = object: PagingCallback<Library>{

        override fun onDataPagingResponse(data: List<Library>?, links: PagingLinks?, meta: PagingMeta?) {
            try{
                // Links are kept even when data is null, so the next request uses whatever the
                // latest response returned.
                pagingLinks = links
                if (data != null) {
                    paginatorFragment?.updatePaging(meta)
                    // An empty page only updates the paging meta. For a non-empty page with no
                    // saved default, the first item becomes the default: a page [A, B] makes A the
                    // default.
                    if(data.isNotEmpty()) {
                        libraryAdapter?.updateItems(data as MutableList<Library>, libraries)
                        if(Library.Companion.getDefaultLibrary(activity!!) == null){
                            activity?.let { Library.Companion.setDefaultLibrary(it, data[0] as Library) }
                        }
                    }
                }
            }catch (ex: Exception){
                // Any exception while applying the page is printed, and loading is still
                // re-enabled below.
                ex.printStackTrace()
            }
            // Lets the scroll listener ask for the next page.
            scrollListener.setLoadEnabled(true)
        }

        override fun onError(response: ErrorResponse?) {
            // After an error, loading is re-enabled so further scrolling can retry.
            showErrors(this@LibraryListFragment, response, null)
            scrollListener.setLoadEnabled(true)
        }
    }

    override fun onEndReached() {
        // Sends the stored user id, which is null when no UserPrefs exist, together with the last
        // paging links.
        LibraryListApi(activity).getUserLibraries(UserPrefs.Companion.get(activity)?.userId, pagingLinks, pagingCallback, view?.findViewById<ProgressBar>(AppIds.progressBar))
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, info: ContextMenu.ContextMenuInfo?) {
        // The set-as-default entry is added only for the library list, and onContextItemSelected
        // handles it.
        if (v.id == AppIds.libraryListView) {
            val resID = AppStrings.setAsDefault
            menu.add(0, resID, 0, resID)
        }
    }

    companion object {
        /**
         * Request code that onActivityResult matches for the add-library editor.
         */
        private const val REQUEST_ADD_LIBRARY = 94
    }
}
