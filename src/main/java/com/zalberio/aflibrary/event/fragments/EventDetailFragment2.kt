package com.zalberio.aflibrary.event.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.squareup.picasso.Picasso
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.adapters.TabPagerAdapter
import com.zalberio.afcommonlibrary.models.TopMenuItem
import com.zalberio.afcommonlibrary.slidingtab.SlidingTabView
import com.zalberio.afcommonlibrary.util.DateUtils
import com.zalberio.afcommonlibrary.util.ToastHelper
import com.zalberio.afcommonlibrary.util.UrlBuilder
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.event.models.Event
import com.zalberio.aflibrary.stall.StallMapFragment
import com.zalberio.aflibrary.stall.StallSearchFragment

/**
 * Fragment for displaying detailed information about an event.
 * This includes event name, date range, address, logo, and stall list if applicable.
 * It uses a ViewPager to switch between different tabs for event details and stall list.
 * Requires the Event object to be passed as an argument.
 *
 * @property event The event object containing details to display.
 * @property menuItems List of menu items for the tabs in the ViewPager.
 * @property pagerAdapter The adapter for the ViewPager.
 * @property currentPage The current page index in the ViewPager.
 */
class EventDetailFragment2 : Fragment() {

    companion object {

    }

    private var pagerAdapter: TabPagerAdapter? = null
    private var currentPage: Int = 0
    private var event: Event? = null

    private val menuItems = ArrayList<TopMenuItem>()


    /**
     * Opens the stall map activity for the event.
     * This is called once location permission has been granted.
     * It requires the event object to be set.
     */
    private fun openMap() {
        val extras = Bundle()
        // The event is passed under its class name as the key, matching the key used to read it in
        // onCreate.
        extras.putSerializable(Event::class.java.name, event)
        CommonActivity.launcher.launch(this.activity, StallMapFragment::class.java, extras, 0, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the argument is missing or not an Event, so a fragment opened without one
        // fails here rather than later in the view code.
        this.event = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Event::class.java.name) as Event
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_event_detail, container, false)
    }

    /**
     * Handles the result of permission requests.
     * If the fine or coarse location permission is granted, it opens the map activity.
     * Otherwise, it shows a toast message indicating that the permission is required.
     *
     * @param requestCode The request code passed in requestPermissions(String[], int).
     * @param permissions The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Assumes fine location was requested at index 0 and coarse at index 1; a missing entry
        // counts as not granted. Either grant is enough to open the map.
        if ((permissions.getOrNull(0) == Manifest.permission.ACCESS_FINE_LOCATION &&
                    grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) ||
            (permissions.getOrNull(1) == Manifest.permission.ACCESS_COARSE_LOCATION &&
                    grantResults.getOrNull(1) == PackageManager.PERMISSION_GRANTED)) {
            this.openMap()
        } else {
            // Reached when both permissions are denied or the request order differs from the one
            // assumed above.
            ToastHelper.instance.showFragmentToast(this, "Location permission required.", false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (this.requireView().findViewById(R.id.event_name) as TextView).text = this.event!!.name
        (this.requireView().findViewById(R.id.event_dates) as TextView).text =
            DateUtils.formatDateRange(this.event?.starts_at, this.event?.ends_at)
        (this.requireView().findViewById(R.id.event_address) as TextView).text = this.event!!.address
        // A tap on the address asks for location in the order onRequestPermissionsResult reads, which opens the stall map.
        this.requireView().findViewById<View>(R.id.event_address).setOnClickListener {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 0) }

        Picasso.get().load(UrlBuilder.instance.buildServerUrl(this.requireActivity(),
            this.event?.logo_url)).placeholder(R.drawable.placeholder_logo).error(R.drawable.placeholder_logo).into(
            (this.requireView().findViewById(R.id.event_logo) as ImageView))

        // With no event type no tabs are added, and the pager is given an empty list.
        this.menuItems.clear()
        if(this.event?.type != null){
            // Only "fair" events get the stall tab, and it is placed before the about tab so it
            // appears first.
            if(this.event?.type?.slug == "fair"){
                this.menuItems.add(TopMenuItem(StallSearchFragment(), this.getString(R.string.stalls), null, null))
            }
            this.menuItems.add(TopMenuItem(EventDetailFragment(), this.getString(R.string.about), null, null))
        }

        // menuItems is a field that is cleared above, so a second onViewCreated on the same
        // instance does not append the tabs again.
        this.pagerAdapter = TabPagerAdapter(this.childFragmentManager, this.menuItems)

        (this.requireView().findViewById(R.id.view_pager) as ViewPager).adapter = this.pagerAdapter
        (this.requireView().findViewById(R.id.sliding_tabs) as SlidingTabView).setDividerColors(
            ContextCompat.getColor(this.requireActivity(), R.color.accent))
        (this.requireView().findViewById(R.id.sliding_tabs) as SlidingTabView).setTextColor(ContextCompat.getColor(this.requireActivity(), R.color.accent))
        (this.requireView().findViewById(R.id.sliding_tabs) as SlidingTabView).setSelectedIndicatorColors(
            ContextCompat.getColor(this.requireActivity(), R.color.accent))
        (this.requireView().findViewById(R.id.sliding_tabs) as SlidingTabView).setViewPager(
            this.requireView().findViewById(R.id.view_pager))

        (this.requireView().findViewById(R.id.view_pager) as ViewPager).currentItem = this.currentPage
    }
}
