/*
 * Shows one library's location on a Google map, with a marker at its coordinates. The library
 * comes from the fragment arguments in onCreate. onViewCreated finds the MapView, starts it and
 * asks for the map asynchronously, and onMapReady then configures the map and centres it on the
 * marker. The MapView is a plain view, so the fragment forwards resume, pause and destroy to it
 * itself.
 */
package com.zalberio.aflibrary.library

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.models.Library

class LibraryMapFragment : Fragment(), OnMapReadyCallback {

    /**
     * Set in initMapView. onResume, onPause and onDestroyView all use it, and they only run after
     * onViewCreated.
     */
    lateinit var mMapView: MapView
    private var library: Library? = null

    private fun initMapView(savedInstanceState: Bundle?, view: View) {
        mMapView = view.findViewById(R.id.mapView)

        // The MapView must receive onCreate with the saved state before getMapAsync is called on
        // it.
        mMapView.onCreate(savedInstanceState)
        mMapView.onResume()

        try {
            // onMapReady is called later with the map; nothing on the map is set before then.
            mMapView.getMapAsync(this)
            MapsInitializer.initialize(requireContext().applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast fails when no Library is in the arguments. onMapReady later relies on library
        // being set here.
        library = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Library::class.java.name) as Library
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_library_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMapView(savedInstanceState, view)
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        mMapView.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // Destroyed together with the view rather than the fragment, because initMapView sets up a
        // new MapView each time the view is created.
        mMapView.onDestroy()
        super.onDestroyView()
    }

    fun configureMap(googleMap: GoogleMap) {
        googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL

        googleMap.uiSettings.isZoomControlsEnabled = true
        googleMap.uiSettings.isCompassEnabled = true

        googleMap.isTrafficEnabled = true
        // This needs location permission granted at runtime; without it the setter would throw a
        // SecurityException, so the my-location layer is then left off.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.isMyLocationEnabled = true
        }
        googleMap.isBuildingsEnabled = true
    }

    override fun onMapReady(googleMap: GoogleMap) {
        configureMap(googleMap)

        // The marker and the camera both use this one point.
        val lat = library!!.lat
        val lng = library!!.lng

        googleMap.addMarker(MarkerOptions()
                .position(LatLng(lat, lng))
                .title(library!!.title())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)))

        // Zoom 12 is used for every library. moveCamera jumps to the position without animating.
        val cameraPosition = CameraPosition.Builder().target(LatLng(lat, lng)).zoom(12f).build()
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }
}
