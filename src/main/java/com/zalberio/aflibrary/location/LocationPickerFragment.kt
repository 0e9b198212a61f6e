/*
 * Lets the user pick a map position and returns it to the hosting activity as a LatLng extra named
 * "LAT_LNG". A start position can come in through the library arguments. Otherwise the device's
 * last known location is used once a location permission is held or granted. The map and the
 * device location arrive asynchronously and in either order, so both paths end in placeMarker,
 * which does nothing until onMapReady has stored the map. Dragging, the current-location button
 * and placeMarker keep the two coordinate fields in step, but saving reads the fields back, so
 * typed edits win.
 */
package com.zalberio.aflibrary.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.constants.Limits
import com.zalberio.afcommonlibrary.util.ErrorCallback
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.extensions.stringToEditable
import com.zalberio.aflibrary.DrawableIds
import com.zalberio.aflibrary.MenuLayouts
import com.zalberio.aflibrary.ResourceIdGroupOne
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.library.args.LibraryArgs

class LocationPickerFragment : Fragment(), OnMapReadyCallback, ErrorCallback {

    // ── fields ───────────────────────────────────────────────────────────────
    private var marker: MarkerOptions? = null
    /**
     * Null until onMapReady, so every map use goes through a safe call.
     */
    private var map: GoogleMap? = null
    /**
     * Position set by the argument, a marker drag or the current-location button; onMapReady
     * prefers it over currentLocation, and placeMarker never changes it.
     */
    private var selectedLocation: LatLng? = null
    /**
     * Last known device position, null until lastLocation succeeds with a non-null fix.
     */
    private var currentLocation: LatLng? = null

    /**
     * Set in onViewCreated before any path can reach requestCurrentLocation, which dereferences it
     * with !!.
     */
    private var locationClient: FusedLocationProviderClient? = null

    // ── drag-listener ─────────────────────────────────────────────────────────
    private val markerDragListener = object : GoogleMap.OnMarkerDragListener {
        // The selection changes only when the drag ends, and newLatLng recentres the camera while
        // keeping the current zoom; drag start and drag are no-ops.
        override fun onMarkerDragEnd(draggedMarker: Marker?) {
            selectedLocation = draggedMarker?.position
            fillCoordinateFields(selectedLocation)
            map?.moveCamera(CameraUpdateFactory.newLatLng(selectedLocation))
        }
        override fun onMarkerDragStart(draggedMarker: Marker?) {}
        override fun onMarkerDrag(draggedMarker: Marker?) {}
    }

    // ── companion ────────────────────────────────────────────────────────────
    companion object {}

    // ── lifecycle ────────────────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called at all.
        setHasOptionsMenu(true)
        // Gives null when the key is missing or holds something other than a LatLng.
        selectedLocation = LibraryArgs.companion.getLibraryArguments(this)
                   .getParcelable<Parcelable>("LAT_LNG") as? LatLng
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(MenuLayouts.locationPickerMenu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View =
        inflater.inflate(ResourceIdGroupOne.fragmentLocationPicker, container, false)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Saving finishes the activity, but the call still falls through to super.
            ResourceIds.actionSaveLocation -> saveSelectedLocation()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // The request code is the same value passed to requestPermissions below. Only the first
        // entry is checked, and it must be coarse location, which matches the order of the request
        // array.
        if (   requestCode == Limits.INSTANCE.maxCount
            && permissions.isNotEmpty()
            && grantResults.isNotEmpty()
            && permissions[0] == Manifest.permission.ACCESS_COARSE_LOCATION
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            requestCurrentLocation()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast requires the layout to hold a SupportMapFragment with this id; getMapAsync
        // calls onMapReady later on the main thread.
        val mapFragment = (childFragmentManager
            .findFragmentById(ResourceIds.mapFragment)
                 as SupportMapFragment)
        mapFragment.getMapAsync(this)

        locationClient = LocationServices.getFusedLocationProviderClient(requireContext())

        // Either fine or coarse location is enough. Otherwise both are requested and the answer
        // arrives in onRequestPermissionsResult.
        when {
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED -> {
                requestCurrentLocation()
            }
            else -> {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ),
                    Limits.INSTANCE.maxCount
                )
            }
        }

        // The button does nothing until a device location has been received.
        view.findViewById<Button>(ResourceIds.currentLocationButton).setOnClickListener {
            if (currentLocation != null) {
                selectedLocation = currentLocation
                placeMarker(currentLocation)
            }
        }
    }

    // ── map callback ─────────────────────────────────────────────────────────
    override fun onMapReady(googleMap: GoogleMap) {
        // The drag listener is registered here so marker drags update the selection. Any exception
        // while setting up the map or placing the marker is only printed, leaving the map without
        // a marker.
        try {
            map = googleMap
            map?.mapType = GoogleMap.MAP_TYPE_NORMAL
            map?.setOnMarkerDragListener(markerDragListener)
            // An argument position wins even when a device fix already arrived; with neither, both
            // are null.
            placeMarker(selectedLocation ?: currentLocation)
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ── helpers ───────────────────────────────────────────────────────────────
    @SuppressLint("MissingPermission")
    private fun requestCurrentLocation() {
        // A location that arrives before onMapReady is kept in currentLocation and shown once the
        // map is ready.
        activity?.let { act ->
            locationClient!!.lastLocation.addOnSuccessListener(act) { loc ->
                if (loc != null) {
                    // Stored even when a selection exists, so the current-location button can
                    // still jump to it later.
                    currentLocation = LatLng(loc.latitude, loc.longitude)
                    // The device location is only shown when no location was given or picked yet
                    if (selectedLocation == null && map != null) {
                        placeMarker(currentLocation?.let {
                            LatLng(it.latitude, it.longitude)
                        })
                    }
                }
            }
        }
    }

    private fun readCoordinateFields(): LatLng? = try {
        val lat = view!!.findViewById<EditText>(ResourceIds.latitudeInput)
                         .text.toString().toDouble()
        val lng = view!!.findViewById<EditText>(ResourceIds.longitudeInput)
                         .text.toString().toDouble()
        LatLng(lat, lng)
    } catch (_: Exception) { null }

    /**
     * A null location leaves both fields unchanged.
     */
    private fun fillCoordinateFields(location: LatLng?) {
        if (location != null) {
            view!!.findViewById<EditText>(ResourceIds.latitudeInput)
                  .setText(location.latitude.toString().stringToEditable())
            view!!.findViewById<EditText>(ResourceIds.longitudeInput)
                  .setText(location.longitude.toString().stringToEditable())
        }
    }

    /**
     * Clearing first removes every overlay, so only one marker exists. The marker is draggable, so
     * drags reach markerDragListener. The camera is set to zoom 18 on the new position.
     */
    private fun placeMarker(location: LatLng?) {
        map?.let { googleMap ->
            googleMap.clear()
            // location must not be null here; onMapReady passes selectedLocation or currentLocation,
            // both of which may be null when no "LAT_LNG" argument was given.
            val latLng = LatLng(location!!.latitude, location.longitude)
            marker = MarkerOptions()
                .position(location)
                .title("Current Location")
                .icon(BitmapDescriptorFactory.fromResource(DrawableIds.markerIcon))
                .draggable(true)
            googleMap.addMarker(marker!!)
            fillCoordinateFields(latLng)
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f))
        }
    }

    /**
     * The result comes from the text fields, not the marker. If either field does not parse, the
     * extra is null but the result is still RESULT_OK.
     */
    private fun saveSelectedLocation() {
        val result = Intent()
        selectedLocation = readCoordinateFields()
        result.putExtra("LAT_LNG", selectedLocation)
        activity?.setResult(Activity.RESULT_OK, result)
        activity?.finish()
    }

    /**
     * Server errors are shown through the common showErrors extension.
     */
    override fun onError(response: ErrorResponse?) {
        showErrors(response)
    }
}
