/*
 * Drives the app's main screen: a toolbar with a navigation drawer that holds the user's photo,
 * name, mobile number and QR image, plus two item lists, and a content container that starts on a
 * news feed fragment. onCreate wires the drawer and lists, registers the device's messaging token,
 * asks for location permissions and handles any search or deep-link intent. Once both location
 * permissions are granted, the last known location is stored and pushed, with a radius from
 * resources, to every listener in the near-filter list. The options menu opens a cart screen or
 * search, or logs out. Log-out sends the token stored by onCreate, so before that token arrives it
 * sends null.
 */
package com.mirelio.alorferi

import android.annotation.SuppressLint
import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.iid.FirebaseInstanceId
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.squareup.picasso.Callback
import com.zalberio.afcommonlibrary.BaseApplication
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.adapters.SectionItemAdapter
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.models.Itemable
import com.zalberio.afcommonlibrary.models.MenuListItem
import com.zalberio.afcommonlibrary.models.User
import com.zalberio.afcommonlibrary.models.UserPrefs
import com.zalberio.afcommonlibrary.localization.ActivityTracker
import com.zalberio.afcommonlibrary.util.AppLogger
import com.zalberio.afcommonlibrary.util.ErrorCallback
import com.zalberio.afcommonlibrary.extensions.loadImage
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.utils.imgs.CircularImageView
import com.zalberio.aflibrary.update.UpdateChecker
import com.zalberio.aflibrary.auth.business.AuthService
import com.zalberio.aflibrary.auth.models.LogoutModel
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.aflibrary.deeplink.DeepLinkHandlerActivity
import com.zalberio.aflibrary.location.NearFilterListener
import com.zalberio.aflibrary.location.NearFilterSource
import com.zalberio.aflibrary.newsfeed.NewsFeedFragment
import com.zalberio.aflibrary.placeholder.BlankFragment
import com.zalberio.aflibrary.qrscanner.QrResultFragment
import com.zalberio.aflibrary.search.LibrarySearchFragment
import com.zalberio.aflibrary.search.SearchPagerActivity
import com.zalberio.aflibrary.search.SearchSingleActivity
import com.zalberio.aflibrary.profile.ProfileFragment
import com.zalberio.aflibrary.ui.http.UserDeviceApi
import com.zalberio.aflibrary.ui.http.UserRoleApi
import com.zalberio.aflibrary.utils.avatar.bind

/**
 * Implements NearFilterSource by exposing mLastLocation through getLocation and its own listener
 * list through getFilterListeners.
 */
class MasterActivity: AppCompatActivity(), ErrorCallback, NearFilterSource {


    /**
     * Built in createLocationRequest, with both intervals taken from integer resources and
     * balanced power accuracy.
     */
    private var mLocationRequest: LocationRequest? = null
    /**
     * Null until a last known location arrives; written only through setLastLocation and read back
     * by getLocation.
     */
    private var mLastLocation: Location? = null
    private var mOptionsMenu: Menu?=null
    private var mFusedLocationClient: FusedLocationProviderClient?=null
    /**
     * Wraps mMenuItems itself, so reloadMenuItems can refill that list in place and then just
     * notify this adapter.
     */
    private var mItemsAdapter: SectionItemAdapter?=null
    private var mCatAdapter: SectionItemAdapter?=null

    /**
     * Set once in onCreate and the only fragment that onActivityResult forwards to; showNewsFeed
     * stores its fragments in newsFeedFragment instead.
     */
    private var mainFragment: Fragment?=null
    private var newsFeedFragment: Fragment?=null
    /**
     * Handed out by reference from getFilterListeners, so callers add and remove listeners on this
     * list directly.
     */
    private var mNearFilterListeners = arrayListOf<NearFilterListener>()

    private val mItemClickListener = AdapterView.OnItemClickListener { parent,v,pos,id -> handleDrawerItemClick(parent,v,pos,id) }
    private val mCatClickListener = AdapterView.OnItemClickListener { parent, v, pos, id-> handleSearchItemClick(parent,v,pos,id)  }
    private val mMenuItems = ArrayList<Itemable>()

    private val onProfileClick = View.OnClickListener{
        openProfile()
    }

    /**
     * Each listener gets the same point and radius: a fix at 48.2, 16.4 becomes LatLng(48.2,
     * 16.4), paired with the integer from max_near_radius_in_km.
     */
    private fun notifyLocationChanged(location:Location) {
        for (listener in getFilterListeners()) {
            listener.onNearFilterFragmentInteraction(LatLng(location.latitude,
                location.longitude), resources.getInteger(R.integer.max_near_radius_in_km))
        }
    }


    /**
     * Must run before requestLastLocation. Until then mFusedLocationClient is null and the safe
     * call there does nothing, which is why onCreate calls this before requesting permissions.
     */
    private fun createLocationRequest() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        mLocationRequest = LocationRequest()
        mLocationRequest?.let { request ->
            request.interval = resources.getInteger(R.integer.location_request_interval).toLong()
            request.fastestInterval = resources.getInteger(R.integer.location_request_fastest_interval).toLong()
            request.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        }
    }

    /**
     * Called only from onPermissionsGranted, so it runs once Dexter has reported both location
     * permissions granted.
     */
    @SuppressLint("MissingPermission")
    private fun requestLastLocation() {
        // The listener is bound to this activity, so the Task API drops it when the activity
        // stops.
        mFusedLocationClient?.lastLocation?.addOnSuccessListener(this
        ) { location : Location? ->
            // Got last known location. In some rare situations this can be null.
            if (location != null) {
                // Stored before listeners are notified, so a listener that calls getLocation sees
                // this same fix.
                setLastLocation(location)

                notifyLocationChanged(location)
            }
        }
    }

    /**
     * Passes the newest fix to listeners but does not store it in mLastLocation, so getLocation
     * keeps returning the last known location. onPause removes this callback.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            val locationList = locationResult.locations
            //The last location in the list is the newest
            val location = locationList[locationList.size - 1]
            notifyLocationChanged(location)
        }
    }





    /**
     * The stored user goes into the bundle as a Serializable keyed by the User class name. The
     * start drawer is closed after the profile screen is launched.
     */
    private fun openProfile() {
        val up = UserPrefs.get(this@MasterActivity)
        val user = up?.user
        val parameters = Bundle()
        parameters.putSerializable(User::class.java.name,user)
        CommonActivity.launcher.launch(this@MasterActivity, ProfileFragment::class.java, parameters, 0,true)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    /**
     * Every item in the menu list must be an Itemable, or the cast throws. The start drawer closes
     * whatever the item does.
     */
    private fun handleDrawerItemClick(parent: AdapterView<*>,v: View,pos: Int,id: Long){
        val o = parent.getItemAtPosition(pos)
        handleDrawerItem(o as Itemable)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    /**
     * An Itemable that is not a MenuListItem does nothing. A MenuListItem either opens its
     * fragment class with its own bundle in a separate activity or replaces the content container
     * with its fragment.
     */
    private fun handleDrawerItem(o: Itemable){
        if (o is MenuListItem)
        {
            val item=o
            if (item.isOpenInTargetActivity ) {
                CommonActivity.launcher.launch(this,
                    item.fragmentClass,
                    item.bundle,
                    0,
                    0,
                    true
                )
            } else
                showFragment(item.fragment)
        }

    }

    /**
     * Only ACTION_SEARCH intents that carry a query reach handleSearchQuery; all other intents are
     * ignored. Called from onCreate and onNewIntent.
     */
    private fun handleIntent(intent: Intent){

        if (Intent.ACTION_SEARCH == intent.action) {
            intent.getStringExtra(SearchManager.QUERY)?.also { query ->
                handleSearchQuery(query)
            }
        }
    }

    /**
     * Blank or whitespace-only queries return at once.
     */
    private fun handleSearchQuery(query : String) {
        if (query.trim().isEmpty()){
            return
        }
    }

    /**
     * Clears the list and refills it from the application, then notifies the adapter. onCreate
     * calls this after mItemsAdapter exists, so the list view refreshes.
     */
    private fun reloadMenuItems(){
        mMenuItems.clear()
        mMenuItems.addAll(BaseApplication.getInstance().getMenuItems(this))
        if (null!=mItemsAdapter) {
            mItemsAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Each tap builds a new news feed fragment that replaces whatever the container shows.
     */
    private fun showNewsFeed(v: View){
            newsFeedFragment = showFragment(NewsFeedFragment())
    }

    private fun openQrScanner(v: View){

        CommonActivity.launcher.launch(this@MasterActivity, QrResultFragment::class.java, Bundle(), R.string.scan_qr_preview,true )

    }

    /**
     * Order matters: the location request must exist before permissions are asked, and both lists
     * need their adapters before reloadMenuItems fills mMenuItems.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_master)

        setSupportActionBar(findViewById(R.id.toolbar))
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            findViewById(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        AppLogger.setup(this@MasterActivity,"DEBUG")
        // The token arrives asynchronously. It is registered with the backend and kept in fcmToken
        // for the log-out request.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(this) { result ->
            UserDeviceApi(this@MasterActivity).registerFcmToken(result.token, null)
            fcmToken = result.token
        }
        UserRoleApi(this@MasterActivity).getRoles(null)

        createLocationRequest()
        requestLocationPermissions()

        val up = UserPrefs.get(this@MasterActivity)


        findViewById<CircularImageView>(R.id.userPhotoImageView).setOnClickListener(onProfileClick)
        // The non-null assertion requires a stored user in UserPrefs; without one, onCreate throws
        // here.
        findViewById<CircularImageView>(R.id.userPhotoImageView).bind(up?.user!!,true)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            refreshProfile(this@MasterActivity)
        }
        val iv=findViewById<ImageView>(R.id.userQRImageView)
        // The QR image path is built from the stored user id, with the loading drawable used both
        // as placeholder and on error.
        iv.loadImage("images/${up?.userId}/user_qr",R.drawable.ic_loading,R.drawable.ic_loading)
        findViewById<TextView>(R.id.userNameTextView).setOnClickListener(onProfileClick)
        findViewById<TextView>(R.id.userNameTextView).text = up?.fullName
        findViewById<TextView>(R.id.userMobileTextView).text = up?.mobile
        // The settings items feed the search list, whose clicks close the end drawer; mMenuItems
        // feeds the menu list, whose clicks close the start drawer.
        mCatAdapter = SectionItemAdapter(this@MasterActivity, BaseApplication.getInstance().getSettingsItems(this@MasterActivity))
        findViewById<ListView>(R.id.searchMenuListView).adapter=mCatAdapter
        findViewById<ListView>(R.id.searchMenuListView).onItemClickListener=mCatClickListener
        mItemsAdapter = SectionItemAdapter(this@MasterActivity, mMenuItems)
        findViewById<ListView>(R.id.menuListView).adapter = mItemsAdapter
        findViewById<ListView>(R.id.menuListView).onItemClickListener = mItemClickListener

        reloadMenuItems()

        intent.also { intent ->

            handleIntent(intent)

        }

        mainFragment = showFragment(NewsFeedFragment())

        findViewById<ImageButton>(R.id.newsFeedButton).setOnClickListener(::showNewsFeed)
        // The safe call skips the listener if the layout has no QR scanner button.
        findViewById<ImageButton>(R.id.qrScannerButton)?.setOnClickListener(::openQrScanner)

        // Runs last, after the news feed fragment has been placed in the container.
        handleDeepLink()
    }
    /**
     * Shows the refresh spinner, then rebinds the photo from stored prefs. Both image callbacks
     * hide the spinner, so it stops whether loading succeeds or fails. The activity argument is
     * used only to read prefs.
     */
    private fun refreshProfile(activity: Activity) {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing=true
        val up = UserPrefs.get(activity)
        findViewById<CircularImageView>(R.id.userPhotoImageView).bind(up?.user, true, object : Callback{
            override fun onSuccess() {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing=false
            }

            override fun onError(e: Exception?) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing=false
            }
        })
    }

    private fun handleDeepLink(){
        // The extra is read as a Parcelable and safely cast to Uri. A missing extra or any other
        // type gives null, and nothing is launched.
        val deepLink = intent.getParcelableExtra<Parcelable>("DEEP_LINK") as? Uri
        if (null!=deepLink){
            val intent = Intent(this, DeepLinkHandlerActivity::class.java)
            intent.putExtra("DEEP_LINK", deepLink)
            startActivity(intent)
        }
    }

    /**
     * Results go only to mainFragment, the news feed created in onCreate.
     */
    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mainFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only the search action of a new intent is handled here; deep links are read in onCreate
     * alone.
     */
    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent){
        handleIntent(intent)
    }

    /**
     * Back closes an open start drawer first; the default back handling runs only when that drawer
     * is closed.
     */
    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START)
        else
            super.onBackPressed()
    }


    /**
     * Keeps the inflated menu in mOptionsMenu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        this.mOptionsMenu=menu
        return true
    }
    fun setLastLocation(lastLocation: Location?) {
        this.mLastLocation = lastLocation
    }

    override fun getLocation(): Location? {
        return mLastLocation
    }

    override fun getFilterListeners(): ArrayList<NearFilterListener> {
        return mNearFilterListeners
    }

    /**
     * Every branch, matched or not, still returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when ( item.itemId) {
            R.id.menu_my_cart ->{
                CommonActivity.launcher.launch(this@MasterActivity, BlankFragment::class.java, Bundle(), R.string.menu_my_cart,true)
            }
            R.id.menu_search ->{
                SearchPagerActivity.start(this@MasterActivity, LibrarySearchFragment::class.java)
            }
            R.id.menu_logout ->{
                logout()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /** The device's token (as registered in onCreate) goes with the log-out; then the log-in screen opens. */
    private var fcmToken: String? = null

    /**
     * Success clears the stored prefs, opens the application's login activity and finishes this
     * one, so back cannot return here. On error, messages are shown and the user stays logged in.
     */
    private fun logout() {
        val model = LogoutModel()
        model.device_os = "aos"
        model.fcm_token = fcmToken
        AuthService(this).logout(model, object : DataCallback<String> {
            override fun onDataResponse(data: String?, message: String?) {
                UserPrefs.Companion.clear(this@MasterActivity)
                startActivity(Intent(this@MasterActivity, BaseApplication.getInstance().loginActivityClass))
                finish()
            }

            override fun onError(e: ErrorResponse?) {
                this@MasterActivity.showErrors(e)
            }
        })
    }

    /**
     * Invoked only after both location permissions are granted.
     */
    private fun onPermissionsGranted(){
        requestLastLocation()
    }

    /**
     * Photo and name are rebound from prefs on every resume, so changes stored while another
     * screen was open show up on return. The update check is given a callback that does nothing.
     */
    override fun onResume() {
        super.onResume()
        findViewById<CircularImageView>(R.id.userPhotoImageView).bind(
            UserPrefs.get(this@MasterActivity)?.user!!,
            true)
        findViewById<TextView>(R.id.userNameTextView).text = UserPrefs.get(this@MasterActivity)?.fullName
        UpdateChecker(this).checkForUpdate(this, EmptyCallback())
    }

    /**
     * Removes mLocationCallback from the fused client when the activity pauses.
     */
    override fun onPause() {
        super.onPause()
        // Stop location updates
        mFusedLocationClient?.removeLocationUpdates(mLocationCallback)
    }

    /**
     * Shows a fixed short toast; the DexterError details are not displayed.
     */
    private fun showPermissionError(activity: MasterActivity,error: DexterError?){
        Toast.makeText(activity.applicationContext,"Some Error! ",Toast.LENGTH_SHORT).show()
    }
    /**
     * Asks for coarse and fine location together. When a rationale is due, the request simply
     * continues to the system dialog. onSameThread delivers the callbacks on the calling thread.
     */
    private fun requestLocationPermissions(){
        Dexter.withActivity(this)
            .withPermissions(
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // check if all permissions are granted
                    if (report.areAllPermissionsGranted()) {
                        onPermissionsGranted()
                    }

                    // check for permanent denial of any permission
                    if (report.isAnyPermissionPermanentlyDenied) {
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken) {
                    token.continuePermissionRequest()
                }
            }).withErrorListener { e -> showPermissionError(this@MasterActivity,e) }
            .onSameThread()
            .check()
    }


    /**
     * A null fragment is a no-op. Otherwise the container's current fragment is replaced through
     * an asynchronous commit. The same reference is returned so callers can keep it.
     */
    private fun showFragment(f:Fragment?):Fragment?{
        if (null!=f) {
            val tr = supportFragmentManager.beginTransaction()
            tr.replace(R.id.container, f)
            tr.commit()
        }
        return f
    }

    /**
     * Unlike handleDrawerItem, this starts the target for a result with request code 0 and an
     * empty Bundle, ignoring the item's own bundle. fragmentClass is cast unchecked to a Fragment
     * class.
     */
    private fun handleSearchItem(o:Itemable){
        if (o is MenuListItem)
        {
            val item=o
            if (item.isOpenInTargetActivity ) {
                SearchSingleActivity.startForResult(
                    this,
                    item.fragmentClass as Class<out Fragment>,
                    Bundle(),
                    0
                )
            } else {
                showFragment(item.fragment)
            }
        }
    }

    /**
     * Closes the end drawer, where the search list sits, whereas menu clicks close the start
     * drawer.
     */
    private fun handleSearchItemClick(parent: AdapterView<*>, v: View, pos: Int, id: Long){
        val o = parent.getItemAtPosition(pos)
        handleSearchItem(o as Itemable)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawerLayout.closeDrawer(GravityCompat.END)
    }

    /**
     * Satisfies ErrorCallback by showing the response's errors on this activity.
     */
    override fun onError(e: ErrorResponse?) {
        this@MasterActivity.showErrors(e)
    }



    /**
     * Passed to the update checker in onResume so that nothing happens when the check completes.
     */
    class EmptyCallback : UpdateChecker.UpdateCallback {
        override fun onComplete() {
        }
    }

    /**
     * Registers this activity with ActivityTracker each time it starts.
     */
    override fun onStart() {
        super.onStart()
        ActivityTracker.track(this)
    }
}
