/*
 * Shows one stall on a Google map: it fills in the stall's name, logo, numbers and address, marks
 * the stall and the other stalls of its event, and draws the stall's stored route. It also follows
 * the user's position with fused location updates, linking it to the stall or the stall's first
 * gate with a red line and showing the distance. A rotation-vector sensor turns the camera bearing
 * toward the device heading. Most drawing steps return early until onMapReady has stored map, and
 * every drawn point is added to boundsBuilder so fitCameraToBounds can frame them all. Location
 * and sensor updates start in onResume and stop in onPause, using the callback, request and sensor
 * manager that onCreate prepared.
 */
package com.zalberio.aflibrary.stall

import android.Manifest
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.squareup.picasso.Picasso
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.constants.Limits
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.util.DistanceUtils
import com.zalberio.afcommonlibrary.util.ErrorDisplay
import com.zalberio.afcommonlibrary.util.ToastHelper
import com.zalberio.afcommonlibrary.util.UrlBuilder
import com.zalberio.afcommonlibrary.geo.LatLngConverter
import com.zalberio.afcommonlibrary.geo.LocationTracker
import com.zalberio.afcommonlibrary.geo.PolylineDrawer
import com.zalberio.aflibrary.ColorIds
import com.zalberio.aflibrary.DrawableIds
import com.zalberio.aflibrary.LayoutIds
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.StringIds
import com.zalberio.aflibrary.auth.models.AccessPermission
import com.zalberio.aflibrary.event.models.Event
import com.zalberio.aflibrary.event.models.Stall
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.session.LibrarySession
import com.zalberio.aflibrary.library.members.EventRepository
import com.zalberio.aflibrary.repository.StallRepository

/**
 * Acts as its own rotation-sensor listener and map-ready callback, so registerListener(this) and
 * getMapAsync(this) route back into onSensorChanged and onMapReady.
 */
class StallMapFragment : Fragment(), SensorEventListener, OnMapReadyCallback {

    companion object

    /**
     * Read from the fragment arguments in onCreate; when it is null, the stalls of the event are
     * never loaded.
     */
    private var event: Event? = null
    /**
     * Stays null until onMapReady runs; addStallMarker, updateMyLocation, onSensorChanged and the
     * location callback all check it first.
     */
    private var map: GoogleMap? = null
    /**
     * The stall being shown, or null when the arguments carry none. Nearly every drawing and
     * binding step reads it.
     */
    private var stall: Stall? = null
    /**
     * Holds the current user-to-target line so drawRouteLine can remove it before drawing the next
     * one.
     */
    private var routeLine: Polyline? = null
    /**
     * Holds the user's own marker so each location update can remove the old one, leaving one
     * marker on the map.
     */
    private var myLocationMarker: Marker? = null
    private var locationClient: FusedLocationProviderClient? = null
    /**
     * Latest known user position. The last-location lookup or the location callback sets it, and
     * the update-location button reads it.
     */
    private var location: Location? = null
    /**
     * Built in onCreate with high accuracy and replaced in onMapReady with a balanced-power
     * request. startLocationUpdates uses whichever object is current when it runs.
     */
    private var locationRequest: LocationRequest? = null
    private var sensorManager: SensorManager? = null
    private var rotationSensor: Sensor? = null
    /**
     * Magnetic declination in degrees at the user's last position. It stays 0 until the first
     * location result and is added to the sensor azimuth to get the heading.
     */
    private var declination: Float = 0.toFloat()
    /**
     * Created in onMapReady and used only there to draw the stall's stored route points.
     */
    private var routeDrawer: PolylineDrawer? = null
    private var eventRepository: EventRepository? = null
    /**
     * Filled by stallsCallback, so onMapReady can add the event's stall markers when the list
     * arrives before the map is ready.
     */
    private var stalls: List<Stall>? = null
    /**
     * Gathers the stall and user positions that fitCameraToBounds frames. It is never reset here,
     * so the bounds cover every position included since the fragment was created.
     */
    private val boundsBuilder = LatLngBounds.Builder()
    /**
     * Handles the event-stall load whichever of the two arrives first: it stores the list for
     * onMapReady, and it adds the markers at once if the map is already there.
     */
    private val stallsCallback: DataCallback<List<Stall>> =
        object : DataCallback<List<Stall>> {
            override fun onDataResponse(
                data: List<Stall>,
                message: String?
            ) {
                // Stored before the map check so that onMapReady can still place these markers
                // later.
                stalls = data
                if (map == null) return
                StallRepository(activity).addMarkers(map, data)
            }

            override fun onError(response: ErrorResponse?) {
                // Uses a generic text when the error response or its message is null.
                ErrorDisplay.showMessage(activity!!, response?.message ?: "Request failed.", false)
            }
        }

    /**
     * Sixteen floats so the rotation matrix is kept in 4x4 form. The same array is reused on every
     * sensor event.
     */
    private val rotationMatrix = FloatArray(16)

    /**
     * Built once in onCreate and passed both when updates start and when they are removed in
     * onPause.
     */
    private var locationCallback: LocationCallback? = null

    /**
     * Set only when onViewCreated asks for location permission, so the following onResume does not
     * raise a second prompt.
     */
    private var locationPermissionRequested = false

    /**
     * Prepares everything onResume needs before it can start location updates: the fused client,
     * the callback, the request and the sensor manager.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Event and Stall are looked up under their class names; the safe casts leave either field
        // null when the entry is missing or has another type.
        val args = LibraryArgs.companion.getLibraryArguments(this)
        event = args.getSerializable(Event::class.java.name) as? Event
        stall = args.getSerializable(Stall::class.java.name) as? Stall
        // The fused client is null when the fragment has no activity yet, and startLocationUpdates
        // then fails on its non-null assertion.
        locationClient = activity?.let { com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(it) }
        // The callback and the request must exist before onResume calls startLocationUpdates.
        createLocationCallback()
        createLocationRequest()
        registerCompassSensor()
        // Created here but not used anywhere else in this class.
        eventRepository = EventRepository(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, since the fragment manager adds the returned view to
        // container.
        return inflater.inflate(LayoutIds.fragmentStallMap, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Stops both the rotation sensor and location updates; onResume starts them again.
        sensorManager?.unregisterListener(this)
        locationClient?.removeLocationUpdates(locationCallback)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // This does not check the request code. The map is refreshed when fine or coarse location
        // is granted, in whichever order the entries arrive.
        if (permissions.indices.any {
                (permissions[it] == Manifest.permission.ACCESS_FINE_LOCATION || permissions[it] == Manifest.permission.ACCESS_COARSE_LOCATION)
                    && grantResults.getOrNull(it) == PackageManager.PERMISSION_GRANTED
            }
        ) {
            // Redraws from the map and location already stored; it does not itself start location
            // updates.
            refreshMapContent()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registers at game rate each time the fragment resumes, on top of the normal-rate
        // registration made in onCreate. onPause removes all of this listener's registrations.
        if (sensorManager != null) {
            sensorManager!!.registerListener(
                this,
                sensorManager!!.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                SensorManager.SENSOR_DELAY_GAME
            )
        }
        // Updates start when either fine or coarse location is granted; the return below is taken
        // only when both are missing.
        if (ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED) {
                // Asks at most once across onViewCreated and onResume, using a flag that is set
                // only in onViewCreated.
                if (!locationPermissionRequested) requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ),
                    Limits.INSTANCE.maxCount
                )
                // Without any location permission no updates are requested, so location keeps
                // whatever value it already had.
                return
            }
        }
        // Runs only once at least one location permission is held, which is why the
        // MissingPermission warning is suppressed on the method.
        startLocationUpdates()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after onCreateView has returned the layout, so the view lookups in bindStallDetails
        // find their targets.
        bindStallDetails()
        // show stall tracking fab if user allowed
        LibrarySession.Companion.checkPermission(
            AccessPermission.stall_location_update,
            this.view?.findViewById<View>(ResourceIds.updateLocationButton)
        )
        // Sends the user's current position to the server as the stall's new position. Nothing
        // happens until a location is known and a stall is present.
        this.view?.findViewById<Button>(ResourceIds.updateLocationButton)!!.setOnClickListener {
            if (location == null) return@setOnClickListener
            if (stall == null) return@setOnClickListener
            // Changes the in-memory stall before the request, so later drawing reads the new
            // position even if the update fails.
            stall!!.setLatLng(location!!)
            // Success and failure both show a colored toast; the success toast shows the server's
            // message.
            StallRepository(activity).updateLatLng(stall!!, object : DataCallback<String> {
                override fun onDataResponse(
                    data: String, message: String?
                ) {
                    ToastHelper.instance.showColoredToast(activity!!, message!!, true)
                }

                override fun onError(response: ErrorResponse?) {
                    ToastHelper.instance.showColoredToast(activity!!, response?.message ?: "Request failed.", false)
                }
            })
        }
        // A request is made only when neither fine nor coarse location is held. Otherwise the map
        // content is refreshed at once.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), Limits.INSTANCE.defaultLimit
            )
            // Keeps onResume from asking again while this request is still pending.
            locationPermissionRequested = true
        } else {
            // On first creation map is still null here because getMapAsync is called further down,
            // so the marker steps return early.
            refreshMapContent()
        }
        val gps = LocationTracker(context)
        // Check if GPS enabled
        if (!gps.canGetLocation) {
            // GPS or network is not enabled.
            // Ask user to enable GPS/network in settings.
            gps.showSettingsAlert()
        }
        // The child map fragment answers with onMapReady on this fragment.
        val mapFragment = childFragmentManager.findFragmentById(ResourceIds.mapFragment) as SupportMapFragment?
        mapFragment!!.getMapAsync(this)
        // Stall markers for the event are loaded only when an event was passed; the result goes
        // through stallsCallback.
        if (event != null) {
            // get a list of stalls of the event.
            StallRepository(activity).loadEventStalls(
                event!!,
                stallsCallback
            )
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        try {
            // Once map is set, the drawing methods stop returning early.
            map = googleMap
            // stalls is still null when the load has not answered yet. stallsCallback then adds
            // the markers when it does.
            StallRepository(activity).addMarkers(map, stalls)
            routeDrawer = PolylineDrawer(googleMap)
            // stall must be non-null here; otherwise the catch below ends the setup early and
            // skips the info window, request and stall marker.
            val latLngs: List<LatLng>? = stall!!.latLngs
            if (latLngs != null)
                routeDrawer!!.drawPolylines(
                    latLngs,
                    5,
                    ContextCompat.getColor(context!!, ColorIds.routeColor)
                )
            map?.setMapType(GoogleMap.MAP_TYPE_NORMAL)
            // getInfoWindow returns null, so the map keeps its default window frame and fills it
            // from getInfoContents.
            map?.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter { //For info Window handle
                override fun getInfoWindow(marker: Marker): View? {
                    return null
                }

                // Shows the title bold and centered above the snippet in grey. The snippet holds
                // the newline that addStallMarker puts between stall numbers and address, so they
                // appear on two lines.
                override fun getInfoContents(marker: Marker): View {
                    val info = LinearLayout(context)
                    info.orientation = LinearLayout.VERTICAL
                    val title = TextView(context)
                    title.setTextColor(Color.BLACK)
                    title.gravity = Gravity.CENTER
                    title.setTypeface(null, Typeface.BOLD)
                    title.text = marker.title
                    val snippet = TextView(context)
                    snippet.setTextColor(Color.GRAY)
                    snippet.text = marker.snippet
                    info.addView(title)
                    info.addView(snippet)
                    return info
                }
            })
            // Replaces the request built in onCreate. Updates that are already running keep the
            // old request; only later startLocationUpdates calls use this one.
            locationRequest = LocationRequest()
            locationRequest!!.setInterval(2000)
            locationRequest!!.setFastestInterval(2000)
            locationRequest!!.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            // Only fine location is checked here. When it is missing, requestLocationPermission
            // prompts even if coarse location is held.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(
                        requireActivity(),
                        ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    //Location Permission already granted
                } else {
                    requestLocationPermission()
                }
            }
            // Adding the stall marker last also moves the camera to the stall.
            addStallMarker()
        } catch (se: SecurityException) {
            // Both catches print the stack trace and return, leaving any steps after the failing
            // one undone.
            se.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sensor accuracy changes are ignored.
     */
    override fun onAccuracyChanged(
        sensor: Sensor,
        accuracy: Int
    ) {
    }

    /**
     * Azimuth from the rotation vector, plus the declination, gives the camera bearing. Example:
     * an azimuth of -0.5236 rad is -30°; with a declination of 4 the bearing becomes -26°.
     */
    override fun onSensorChanged(event: SensorEvent) {
        if (map != null) {
            if (event.sensor.type == Sensor.TYPE_ROTATION_VECTOR) {
                // Convert the heading (which is relative to magnetic north) to one that is
                // relative to true north, using the user's current location to compute this.
                // Get the rotation matrix from the vector
                SensorManager.getRotationMatrixFromVector(
                    rotationMatrix,
                    event.values
                )
                // Get all three angles (the first one is the one we want)
                val orientation =
                    FloatArray(3)
                // getOrientation fills the array with azimuth, pitch and roll in radians.
                SensorManager.getOrientation(
                    rotationMatrix,
                    orientation
                )
                // Convert it to degrees
                val angle = Math.toDegrees(orientation[0].toDouble())
                // declination is 0 until the first location result arrives, so the heading stays
                // magnetic until then.
                val heading = angle + declination
                // The camera is first fitted to the bounds and then rotated, so each sensor event
                // resets the framing before the bearing is applied.
                fitCameraToBounds()
                setCameraBearing(heading.toFloat())
            }
        }
    }

    /**
     * Places the stall marker, adds its position to the bounds and centers the camera on it at
     * zoom 15.
     */
    private fun addStallMarker() {
        try {
            if (stall == null || map == null) return
            // A stall whose latLng LatLngConverter.isNullOrZero reports as null-or-zero gets no
            // marker.
            if (stall!!.latLng != null && LatLngConverter.INSTANCE.isNullOrZero(stall!!.latLng))
                return

            var marker: MarkerOptions? = null
            // The snippet joins stall numbers and address1 with a newline. Example: numbers "A12"
            // and a null address give "A12\n".
            if (stall!!.latLng != null)
                marker = MarkerOptions()
                    .position(stall!!.latLng)
                    .title(stall!!.exhibitor?.name)
                    .snippet(stall!!.stall_numbers + '\n' + (if (stall!!.address1 == null) "" else stall!!.address1))

            val icon2 = BitmapDescriptorFactory.fromResource(DrawableIds.stallMarkerIcon)
            marker?.icon(icon2)
            map!!.addMarker(marker)
            // Including the stall lets fitCameraToBounds frame it together with the user's
            // positions.
            boundsBuilder.include(marker?.position)
            // Zoom 15 centered on the stall. Later fitCameraToBounds calls from location or sensor
            // updates replace this view.
            map!!.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    stall!!.latLng, 15f
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called for each location result and by refreshMapContent. It moves the user's marker,
     * redraws the route, updates the distance text and refits the camera.
     */
    private fun updateMyLocation() {
        try {
            if (location == null || map == null) return
            // Only one own-position marker exists at any time.
            if (myLocationMarker != null)
                myLocationMarker!!.remove()

            val mLatLng = LatLngConverter.INSTANCE.toLatLng(location!!)
            val option = MarkerOptions()
                .position(mLatLng!!)
                .title(getString(StringIds.my_location))
            val icon = BitmapDescriptorFactory.fromResource(DrawableIds.myLocationIcon)
            option.icon(icon)
            myLocationMarker = map!!.addMarker(option)
            // Each update adds a new point to the bounds and none is ever removed, so the framed
            // area grows as the user moves.
            boundsBuilder.include(option.position)
            var toPosition: LatLng? = null
            // With gates, the route goes to the stall when the stall is at least as far as the
            // first gate, and to that gate otherwise. Example: stall 300 m, gate 120 m targets the
            // stall; stall 80 m, gate 200 m targets the gate.
            toPosition = if (stall!!.gates.isNotEmpty()) {
                if (location!!.distanceTo(stall!!.location) >= location!!.distanceTo(stall!!.gates[0])) {
                    if (stall!!.location == null) toPosition else LatLngConverter.INSTANCE.toLatLng(stall!!.location)
                } else {
                    LatLngConverter.INSTANCE.toLatLng(stall!!.gates[0])
                }
            } else {
                if (stall!!.location == null) toPosition else LatLngConverter.INSTANCE.toLatLng(stall!!.location)
            }
            // toPosition stays null when the chosen target is a stall with no location.
            drawRouteLine(toPosition)
            // When the stall has no usable position, the camera centers on the user and the text
            // says the location is not pinned.
            if (stall!!.latLng != null && LatLngConverter.INSTANCE.isNullOrZero(stall!!.latLng)) {
                map!!.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        mLatLng, 15f
                    )
                )
                view?.findViewById<TextView>(ResourceIds.distanceText)!!.text =
                    "This location is not pined on map"
            } else {
                // Otherwise the text shows DistanceUtils' formatted distance from the user to the
                // stall's latLng.
                view?.findViewById<TextView>(ResourceIds.distanceText)!!.text =
                    stall!!.latLng?.let {
                        DistanceUtils.formatDistance(
                            LatLngConverter.INSTANCE.toLatLng(
                                location!!
                            ), it
                        )
                    }
            }
            // Refitting after the new marker keeps both the user and the stall in view.
            fitCameraToBounds()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The name and logo come from the exhibitor if present, else the publisher, else the stall
     * itself.
     */
    private fun bindStallDetails() {
        val name: String?
        var logo: String?
        if (stall?.exhibitor != null) {
            // toString on a null name yields the text "null", which is then shown.
            name = stall?.exhibitor?.name.toString()
            logo = stall?.exhibitor?.logo_url
        } else if (stall?.publisher != null) {
            name = stall?.publisher?.name.toString()
            logo = stall?.publisher?.logo_url
        } else {
            name = stall?.name.toString()
            logo = stall?.logo_url
        }
        // A null logo becomes the text "null" before it is passed to the URL builder.
        logo = logo.toString()
        view?.findViewById<TextView>(ResourceIds.nameText)!!.text = name
        Picasso.get()
            .load(UrlBuilder.instance.buildServerUrl(requireActivity(), logo))
            .placeholder(DrawableIds.logoPlaceholder)
            .error(DrawableIds.logoError)
            .into(view?.findViewById<ImageView>(ResourceIds.logoImage))
        // The stall-number and address rows are hidden when their value is null or empty, and
        // shown with the value otherwise.
        if (stall?.stall_numbers.isNullOrEmpty())
            view?.findViewById<LinearLayout>(ResourceIds.stallNumberLayout)!!
                .visibility = View.GONE
        else {
            view?.findViewById<LinearLayout>(ResourceIds.stallNumberLayout)!!
                .visibility = View.VISIBLE
            view?.findViewById<TextView>(ResourceIds.stallNumberText)!!.text =
                stall?.stall_numbers
        }
        if (stall?.address1.isNullOrEmpty())
            view?.findViewById<LinearLayout>(ResourceIds.addressLayout)!!
                .visibility = View.GONE
        else {
            view?.findViewById<LinearLayout>(ResourceIds.addressLayout)!!
                .visibility = View.VISIBLE
            view?.findViewById<TextView>(ResourceIds.addressText)!!.text =
                stall?.address1
        }
    }

    /**
     * Copies the current camera position and changes only its bearing, so target, zoom and tilt
     * stay the same. The move is not animated.
     */
    private fun setCameraBearing(bearing: Float) {
        val position = CameraPosition.builder(
            map!!.cameraPosition
        ).bearing(bearing).build()
        map!!.moveCamera(CameraUpdateFactory.newCameraPosition(position))
    }

    /**
     * Frames every point in boundsBuilder using the screen size in pixels, with padding equal to
     * 30% of the screen width.
     */
    private fun fitCameraToBounds() {
        val bounds: LatLngBounds?
        val width: Int
        val height: Int
        try {
            // build() throws while no point has been included, for example before any marker; the
            // catch then returns without moving the camera.
            bounds = boundsBuilder.build()
            width = resources.displayMetrics.widthPixels
            height = resources.displayMetrics.heightPixels
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // Example: a 1080-pixel-wide screen gives 324 pixels of padding.
        val padding =
            (width.toDouble() * 0.30).toInt() // offset from edges of the map 30% of screen
        try {
            // Any exception from the update or the move is printed, and the camera stays where it
            // was.
            val cu = CameraUpdateFactory.newLatLngBounds(
                bounds, width, height, padding
            )
            map!!.moveCamera(cu)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks only for fine location, through ActivityCompat on the activity rather than through this
     * fragment's requestPermissions.
     */
    private fun requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            //Request Location Permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    ACCESS_FINE_LOCATION
                )
            ) {
                // When a rationale should be shown, the request is made only after the user taps
                // OK in the explanation dialog.
                if (activity != null)
                    AlertDialog.Builder(activity!!)
                        .setTitle("Location Permission Needed")
                        .setMessage("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton("OK") { dialog, which ->
                            ActivityCompat.requestPermissions(
                                requireActivity(),
                                arrayOf<String>(ACCESS_FINE_LOCATION),
                                Limits.INSTANCE.maxLength
                            )
                        }
                        .create()
                        .show()
            } else {
                // Without a rationale the system prompt is shown straight away.
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf<String>(ACCESS_FINE_LOCATION),
                    Limits.INSTANCE.maxLength
                )
            }
        }
    }

    /**
     * Each result sets the current location and declination and then redraws through
     * updateMyLocation.
     */
    private fun createLocationCallback() {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                val location =
                    locationResult.locations
                // Results that arrive before the map is ready are dropped whole, so neither
                // location nor declination changes until then.
                if (map == null || location.isEmpty()) return
                // Only the last location in the batch is used.
                val mLastLocation = location[location.size - 1]
                val message = "Location: " + mLastLocation.latitude + " " + mLastLocation.longitude
                // Users who hold the stall location update permission also see the raw coordinates
                // on screen and in the log.
                if (LibrarySession.Companion.checkPermission(AccessPermission.stall_location_update, null)) {
                    Log.i("MapsActivity", message)
                    ErrorDisplay.showMessage(activity!!, message, true)
                }
                // Stored before updateMyLocation, which reads this field.
                this@StallMapFragment.location = mLastLocation
                if (stall != null && stall!!.location != null && this@StallMapFragment.location != null)
                    this@StallMapFragment.location!!.bearingTo(stall!!.location)
                // Declination is computed for the user's latitude, longitude and altitude at the
                // current time, and onSensorChanged adds it to the heading.
                val geomagneticField = GeomagneticField(
                    mLastLocation.latitude.toFloat(),
                    mLastLocation.longitude.toFloat(),
                    mLastLocation.altitude.toFloat(),
                    System.currentTimeMillis()
                )
                //Pass it to the sensor event
                declination =
                    geomagneticField.declination
                // Runs last, so the marker, route and distance text use the location stored above.
                updateMyLocation()
            }
        }
    }

    /**
     * The high-accuracy request at a 2000 ms interval that updates use until onMapReady replaces
     * it.
     */
    private fun createLocationRequest() {
        locationRequest = LocationRequest()
        locationRequest?.setInterval(2000)
        locationRequest?.setFastestInterval(2000)
        locationRequest?.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    }

    /**
     * Draws one red, 5-pixel line from the target to the user's position, replacing the previous
     * line.
     */
    private fun drawRouteLine(position: LatLng?) {
        // The old line is removed first, so a null-or-zero target leaves no line on the map.
        if (routeLine != null) routeLine!!.remove()
        // A null position fails the non-null assertion, and the exception reaches the catch in
        // updateMyLocation.
        if (LatLngConverter.INSTANCE.isNullOrZero(position!!))
            return
        // Both ends are recomputed on every call, so the line follows the user's latest location.
        routeLine = map!!.addPolyline(
            PolylineOptions()
                .add(
                    position, LatLngConverter.INSTANCE.toLatLng(
                        location!!
                    )
                ).width(5f).color(
                    Color.RED
                )
        )
    }

    /**
     * Callers must already hold a location permission; onResume checks this before calling.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        locationClient!!.requestLocationUpdates(
            locationRequest, locationCallback, Looper.myLooper()
        )
        // The cached last location seeds the location field before the first update arrives, but
        // nothing is redrawn from it.
        activity?.let {
            locationClient!!.lastLocation.addOnSuccessListener(it) { location ->
                if (location != null) this@StallMapFragment.location = location
            }
        }
    }

    /**
     * Registers the rotation-vector sensor at normal rate, or shows a toast when the device has no
     * such sensor.
     */
    private fun registerCompassSensor() {
        sensorManager =
            activity?.getSystemService(Context.SENSOR_SERVICE) as SensorManager

        rotationSensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        // With no rotation sensor, onSensorChanged never runs and the camera bearing stays fixed.
        if (rotationSensor != null) {
            sensorManager!!.registerListener(
                this, rotationSensor,
                SensorManager.SENSOR_DELAY_NORMAL
            )
        } else {
            Toast.makeText(
                activity,
                "Compass not available.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Refreshes the user's position first, then the stall marker, then the framing, so the bounds
     * include both points before the camera is fitted.
     */
    private fun refreshMapContent() {
        updateMyLocation()
        addStallMarker()
        fitCameraToBounds()
    }

}
