/*
 * Searches libraries either by a text term or, when there is no term, within a radius around the
 * device's last known position, and shows the results in a list. onCreate reads the page mode and
 * optional term from the arguments. onViewCreated builds the location client, callback and
 * request, the repository and the adapter, and then runs the first search. Location updates run
 * only between onResume (once permission is held) and onPause. Updates refresh `lastLatLng` and
 * the adapter's reference point, while the last known location also triggers a new search. Tapping
 * a library either opens its detail screen or returns it as the activity result, depending on
 * `page`.
 */
package com.zalberio.aflibrary.search

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.constants.Limits
import com.zalberio.afcommonlibrary.models.SearchableParams
import com.zalberio.afcommonlibrary.util.ProgressHelper
import com.zalberio.afcommonlibrary.extensions.hideKeyboard
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.LibraryDetailFragment
import com.zalberio.aflibrary.library.adapters.LibraryListViewAdapter
import com.zalberio.aflibrary.library.members.LibraryRepository
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.search.models.SearchLibraryParams
import com.zalberio.aflibrary.utils.listviewpaginating.PaginatorFragment
import kotlinx.android.synthetic.main.fragment_library_search.*
import java.lang.reflect.Field
import java.util.Collections

class LibrarySearchFragment : SearchFragment() {

    /**
     * Created in onCreate; an access before that throws UninitializedPropertyAccessException.
     */
    lateinit var helper: ProgressHelper
    private var libraryRepository: LibraryRepository? = null
    private var libraryAdapter: LibraryListViewAdapter? = null
    val currentSearchParams: SearchableParams = SearchLibraryParams()
    private val libraries = arrayListOf<Library>()
    /**
     * Both this and locationRequest are assigned in onViewCreated, and onPause and
     * startLocationUpdates depend on them existing.
     */
    private lateinit var locationCallback: LocationCallback
    private lateinit var locationRequest: LocationRequest
    private var locationClient: FusedLocationProviderClient? = null

    /**
     * Latest known position; performSearch uses it only when the term is empty.
     */
    private var lastLatLng: LatLng? = null
    /**
     * Limits the permission prompt to one per fragment instance, even though onResume checks
     * permission on every call.
     */
    private var locationPermissionRequested = false
    /**
     * Null when the child fragment is missing or is not a PaginatorFragment, in which case paging
     * updates are skipped.
     */
    private var paginator: PaginatorFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        activity?.setTitle(R.string.library_search_title)

        helper = ProgressHelper(activity!!)

        val args = LibraryArgs.companion.getLibraryArguments(this)
        // Decides the click behaviour in onItemClick: 0 opens the detail screen, and any other
        // value returns the chosen library to the caller.
        page = args.getInt(CommonActivity.pageKey)

        val searchArg = args.getSerializable("ARG_SEARCH_PARAMS")
        val searchableParams = searchArg as? String

        if (searchableParams != null) {
            currentSearchParams.term = searchableParams
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_library_search, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume. Without fine or coarse location, permission is requested once per
        // fragment instance and no updates start, so searches have no coordinates.
        if (ContextCompat.checkSelfPermission(context!!,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context!!,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!locationPermissionRequested) {
                locationPermissionRequested = true
                requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION), Limits.INSTANCE.maxCount)
            }
            return
        }

        // Updates start only here, once permission is held, and onPause removes them, so they run
        // only while the fragment is resumed.
        startLocationUpdates()
    }

    override fun onPause() {
        super.onPause()
        // Removal must use the same callback instance that was registered in startLocationUpdates.
        locationClient?.removeLocationUpdates(locationCallback)
    }

    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        paginator = childFragmentManager.findFragmentById(R.id.paginatorFragment) as? PaginatorFragment

        locationClient = LocationServices.getFusedLocationProviderClient(context!!)
        createLocationCallback()
        createLocationRequest()

        libraryRepository = LibraryRepository(activity)
        libraryListView.setOnItemClickListener(::onItemClick)

        libraryAdapter = LibraryListViewAdapter(activity, libraries)
        libraryListView.adapter = libraryAdapter

        // currentSearchParams is passed in here, so the reflective copy writes each field onto
        // itself before the search runs.
        setSearchParams(currentSearchParams)
    }

    override fun reloadResults() {

    }

    override fun getSearchParams(): SearchableParams {
        return currentSearchParams
    }

    /**
     * Copies every field declared on the argument's class and its superclasses into
     * currentSearchParams by reflection, and then searches. An IllegalArgumentException from
     * field.set, raised when the two objects are of unrelated classes, reaches the outer catch and
     * stops the copying. performSearch still runs in that case.
     */
    override fun setSearchParams(searchLibraryParam: SearchableParams) {
        val params = this.currentSearchParams
        try {
            var clazz: Class<*>? = searchLibraryParam.javaClass
            val fields = ArrayList<Field>()

            // collect the fields of the class and all its superclasses
            while (clazz != null) {
                try {
                    clazz.declaredFields?.let {
                        Collections.addAll(fields, *it)
                    }
                    clazz = clazz.superclass
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Stops climbing but keeps the fields collected so far.
                    break
                }

            }


            for (field in fields) {
                try {
                    // Allows private fields to be read and written.
                    field.isAccessible = true
                    field.set(params, field.get(searchLibraryParam))
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        performSearch()
    }

    private fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {

        try {
            val library = parent.getItemAtPosition(position) as Library

            // Page 0 opens the detail screen. Any other page acts as a picker: it sets RESULT_OK
            // with the library stored under the Library class name and finishes the activity.
            if (this.page == 0) {
                val bundle = LibraryArgs.companion.createLibraryArguments(library)
                CommonActivity.launcher.launch(activity, LibraryDetailFragment::class.java, bundle, 0, true)
                return
            }

            val data = Intent()
            data.putExtra(Library::class.java.name, library)
            activity?.setResult(Activity.RESULT_OK, data)
            activity?.finish()
            hideKeyboard()

        } catch (e: Exception) {
            // Any failure, including a failed cast, is printed and the click is ignored.
            e.printStackTrace()
        }

    }

    /**
     * Location updates
     */

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // Results are delivered on the calling thread's looper. locationClient!! throws if
        // onViewCreated has not run.
        locationClient!!.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())

        // Without an activity, updates stay registered but the last known location is not read.
        activity ?: return
        val task = locationClient?.lastLocation ?: return

        // The listener is tied to the activity's lifecycle.
        task.addOnSuccessListener(activity!!) { location ->
            onLastLocation(location)
        }
    }

    private fun onLastLocation(location: Location?) {
        // No fix yet gives null, so no search runs. Periodic updates in the callback never trigger
        // a search themselves.
        if (null == location) return

        lastLatLng = LatLng(location.latitude, location.longitude)

        performSearch()
    }

    /**
     * Setup and utils
     */

    private fun createLocationCallback() {
        // Refreshes only the stored position and the adapter's reference point; the displayed
        // results stay as they are.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                locationResult.lastLocation.let {
                    lastLatLng = LatLng(it.latitude, it.longitude)
                    libraryAdapter?.setUserLocation(lastLatLng)
                }
            }
        }
    }

    private fun createLocationRequest() {
        // The intervals are read from integer resources and are in milliseconds.
        locationRequest = LocationRequest()
        locationRequest.setInterval(resources
                .getInteger(R.integer.location_update_interval).toLong())
        locationRequest.setFastestInterval(resources
                .getInteger(R.integer.location_fastest_interval).toLong())
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    }

    private fun performSearch() {
        val searchParams = this.currentSearchParams as SearchLibraryParams
        val term = searchParams.term

        // An empty term with a known position sets radius 10 and the coordinates, for example lat
        // 45.0 and lng 9.0. An empty term without a position leaves whatever values are already
        // there. A non-empty term such as "central" clears all three, so text searches are not
        // limited by location.
        if (term.isNullOrEmpty()) {
            if (null != lastLatLng) {
                searchParams.radius = 10
                searchParams.lat = lastLatLng!!.latitude
                searchParams.lng = lastLatLng!!.longitude
            }
        } else {
            searchParams.radius = null
            searchParams.lat = null
            searchParams.lng = null
        }

        libraryRepository?.searchLibraries(
                searchParams,
                null,
                pagingCallback,
                progressBar)
    }

    /**
     * Paging Callback
     */

    private val pagingCallback = object : PagingCallback<Library> {
        override fun onDataPagingResponse(data: List<Library>?, links: PagingLinks?, meta: PagingMeta?) {
            data?.let {
                // A null page changes neither the items nor the paginator.

                    libraries.clear()

                    // The coordinates are read from the parameters when the response arrives. When
                    // either one is null, the adapter keeps its previous user location.
                    val params = currentSearchParams as SearchLibraryParams
                    val latitude = params.lat
                    val longitude = params.lng
                    var latLng: LatLng? = null

                    if (latitude != null && longitude != null) {
                        latLng = LatLng(latitude.toDouble(), longitude.toDouble())
                    }

                    if (null != latLng) {
                        libraryAdapter?.setUserLocation(latLng)
                    }

                    // libraries was emptied above before it is passed to the adapter along with
                    // the new items.
                    libraryAdapter?.updateItems(it.toMutableList(), libraries)

                // Runs for every non-null page, with the meta object as received.
                paginator?.updatePaging(meta)
            }
        }

        override fun onError(response: ErrorResponse?) {
            showErrors(response)
        }

    }

    companion object Factory {

        fun newInstance(searchParams: String?): LibrarySearchFragment {
            val fragment = LibrarySearchFragment()
            val args = Bundle()
            args.putSerializable("ARG_SEARCH_PARAMS", searchParams)
            fragment.arguments = args
            return fragment
        }
    }
}
