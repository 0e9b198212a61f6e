package com.zalberio.aflibrary.event.adapters

import android.content.Context
import android.location.Location
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import com.squareup.picasso.Picasso
import com.zalberio.afcommonlibrary.util.DistanceUtils
import com.zalberio.afcommonlibrary.util.UrlBuilder
import com.zalberio.afcommonlibrary.geo.LatLngConverter
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.auth.models.AccessPermission
import com.zalberio.aflibrary.event.models.Stall
import com.zalberio.aflibrary.session.LibrarySession

/**
 * Adapter for displaying a list of stalls in a ListView.
 * This adapter keeps the user's last location to show the distance to each stall.
 *
 * @param context The context in which the adapter is used.
 * @param items The list of stalls to be displayed.
 * @property lastLocation The last known location of the user, used for calculating distance to stalls.
 */
class StallListViewAdapter(context: Context?, items: List<Stall>) :
    ArrayAdapter<Stall>(context!!, 0, items) {

    private var lastLocation: Location? = null

    /**
     * Updates the last known location of the user and refreshes the list.
     *
     * @param location The new location of the user.
     */
    fun updateLocation(location: Location?) {
        this.lastLocation = location
        this.notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so they are not stable when items are added, removed or reordered.
        return position.toLong()
    }

    /**
     * Returns the view for a specific stall in the list.
     * Inflates the view if necessary and populates it with stall data.
     * It displays stall name, address, logo, and distance from the user's location if available.
     *
     * @param position The position of the item in the list.
     * @param convertView The recycled view to be reused.
     * @param parent The parent view group.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The parameter is shadowed by a mutable copy so a newly inflated view can be stored and
        // returned.
        var convertView = convertView
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val holder: ViewHolder

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stall_list_item, null)

            holder = ViewHolder()

            holder.nameView = convertView.findViewById(R.id.stall_name)
            holder.stallNumbersLayout = convertView.findViewById(R.id.stall_numbers_layout)  as LinearLayout
            holder.addressView = convertView.findViewById(R.id.stall_address)
            holder.distanceView = convertView.findViewById(R.id.stall_distance)
            holder.stallNumbersView = convertView.findViewById(R.id.stall_numbers)
            holder.logoView = convertView.findViewById(R.id.stall_logo)

            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        val item = this.getItem(position)

        var colorId: Int

        if (item != null) {
            val name: String?
            val logo: String?

            if(LibrarySession.Companion.hasNamedPermission(this.context, AccessPermission.stall_location_update.name, null)){
                // A null or zero position selects stall_not_located and any other position selects
                // stall_located; the colour is only set for users with the
                // stall_location_update permission.
                colorId = if(LatLngConverter.INSTANCE.isNullOrZero(item.latLng)){
                    R.color.stall_not_located
                } else {
                    R.color.stall_located
                }

                // Without the permission the colour is never reset, so a recycled row keeps
                // whatever colour it was last given.
                holder.nameView!!.setTextColor(
                    ContextCompat.getColor(context, colorId))
            }

            // stall numbers
            if(TextUtils.isEmpty(item.stall_numbers)){
                holder.stallNumbersLayout?.visibility = View.GONE
            } else {
                holder.stallNumbersLayout?.visibility = View.VISIBLE
                holder.stallNumbersView!!.text = item.stall_numbers
            }

            // address
            if(TextUtils.isEmpty(item.address1)){
                holder.addressView!!.visibility = View.GONE
            } else {
                holder.addressView!!.visibility = View.VISIBLE
                holder.addressView!!.text = item.address1
            }

            // An exhibitor takes priority over a publisher, and the stall's own name and logo are
            // used only when both are null.
            if(item.exhibitor != null){
                name = item.exhibitor?.name
                logo = item.exhibitor?.logo_url
            } else if(item.publisher == null){
                name = item.name
                logo = item.logo_url
            } else {
                name = item.publisher?.name
                logo = item.publisher?.logo_url
            }

            holder.nameView!!.text = name

            // A null logo cancels any pending load and clears the image view.
            if(logo != null){
                Picasso.get().load(
                    UrlBuilder.instance.buildServerUrl(this.context, logo))
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.error_image)
                    .into(holder.logoView)
            } else {
                holder.logoView?.let { Picasso.get().cancelRequest(it) }
                holder.logoView?.setImageDrawable(null)
            }

            // the distance stays hidden unless both the user location and the stall coordinates are known
            this.lastLocation?.let { location ->
                holder.distanceView?.visibility = if (item.latLng != null) View.VISIBLE else View.GONE
                // If the stall has no coordinates the view is hidden and its text is not updated.
                item.latLng?.let { latLng ->
                    val distanceTxt = DistanceUtils.formatDistance(latLng, LatLng(
                        location.latitude, location.longitude))
                    holder.distanceView?.text = distanceTxt
                }
            } ?: run {
                // No known user location hides the distance on every row, which is why
                // updateLocation refreshes the whole list.
                holder.distanceView?.visibility = View.GONE
            }
        }

        // Never null here: either a recycled view was given or one was inflated above.
        return convertView!!
    }

    /**
     * ViewHolder pattern for better performance in ListView.
     * Holds references to the views in each item to avoid repeated findViewById calls.
     */
    private inner class ViewHolder {

        var nameView: TextView? = null
        var stallNumbersView: TextView? = null
        var addressView: TextView? = null
        var stallNumbersLayout: LinearLayout? = null
        var distanceView: TextView? = null
        var logoView: ImageView? = null

    }
}
