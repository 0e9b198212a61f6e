/*
 * Shows libraries in a list sorted by distance from the user, with logo, title, verified name,
 * subtitle, book and member counts and a formatted distance. The adapter holds the user location:
 * updateItems uses it to set each incoming library's distanceFromMe before merging and re-sorting
 * the caller's list, and getView uses it again to format the distance text. Without a location,
 * new items get no distance and no distance text is written.
 */
package com.zalberio.aflibrary.library.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.zalberio.afcommonlibrary.models.Itemable
import com.zalberio.afcommonlibrary.util.DistanceUtils
import com.zalberio.afcommonlibrary.extensions.loadImageWithSizes
import com.zalberio.afcommonlibrary.extensions.runIfNullElse
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.models.setVerifiedToTextView
import com.zalberio.aflibrary.models.Library

/**
 * to use this adapter first set [setUserLocation] and then set items with [updateItems]
 */
class LibraryListViewAdapter(context: Context?, items: MutableList<Library>) :
    ArrayAdapter<Itemable?>(context!!, 0, items) {
    private val inflater: LayoutInflater
    /**
     * Null until setUserLocation is called; read by updateItems and getView.
     */
    private var userLocation: LatLng? = null

    /**
     * Fields are filled once when a row is inflated and then read on every bind of that row.
     */
    inner class ViewHolder {
        var logoImage: ImageView? = null
        var titleView: TextView? = null
        var nameView: TextView? = null
        var subtitleView: TextView? = null
        var distanceView: TextView? = null
        var totalBooksView: TextView? = null
        var totalMembersView: TextView? = null
    }

    init {
        this.inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * currentItems is changed in place: new items are appended, the combined list is sorted
     * ascending by distanceFromMe, then copied back. Existing [A 500 m] plus new [B 200 m, C 900
     * m] ends as [B, A, C]; sortedBy is stable, so equal distances keep insertion order.
     */
    fun updateItems(newItems: MutableList<Library>, currentItems: ArrayList<Library>) {
        // Copied into a local so one null check covers the whole loop.
        val userLocation = this.userLocation
        if (userLocation != null) {
            newItems.forEach {
                it.distanceFromMe = DistanceUtils.distanceMeters(
                    userLocation!!, LatLng(it.lat, it.lng)
                )
            }
        }
        currentItems.addAll(newItems)
        // sortedBy returns a new list; clearing and refilling keeps currentItems the same object,
        // which matters when it is the list ArrayAdapter reads from.
        val newList = currentItems.sortedBy { it.distanceFromMe }
        currentItems.clear()
        currentItems.addAll(newList)
        notifyDataSetChanged()
    }

    /**
     * Existing items keep their stored distanceFromMe; only the redraw lets getView format
     * distances against the new location.
     */
    fun setUserLocation(userLocation: LatLng?) {
        this.userLocation = userLocation
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        var holder: ViewHolder? = null

        // inflate a new row, or reuse the holder stored on the recycled one
        convertView.runIfNullElse(
            {
                convertView = inflater.inflate(R.layout.listview_library_item, null)
                holder = ViewHolder()

                holder!!.titleView = convertView!!.findViewById<TextView>(R.id.title_view)
                holder!!.nameView = convertView!!.findViewById<TextView>(R.id.name_view)
                holder!!.subtitleView = convertView!!.findViewById<TextView>(R.id.subtitle_view)
                holder!!.totalBooksView = convertView!!.findViewById<TextView>(R.id.total_books_view)
                holder!!.totalMembersView = convertView!!.findViewById<TextView>(R.id.total_members_view)
                holder!!.logoImage = convertView!!.findViewById<ImageView>(R.id.logo_image)

                holder!!.distanceView = convertView!!.findViewById<TextView>(R.id.library_list_location_view)

                convertView!!.tag = holder
            },
            {
                holder = convertView?.tag as ViewHolder
            })

        // The cast relies on every item being a Library, as the constructor's list type requires.
        val library = getItem(position) as Library
        holder?.apply {
            logoImage?.loadImageWithSizes(
                library.logo_url,
                R.integer.image_width, R.integer.image_height, R.mipmap.library_logo, R.mipmap.library_logo
            )

            titleView!!.text = library.title()

            library.setVerifiedToTextView(context, nameView!!)

            subtitleView!!.text = library.subtitle()

            totalBooksView!!.text = library.total_books.toString()

            totalMembersView!!.text = library.total_members.toString()

            // Distance text is computed fresh from the location and the library's coordinates,
            // independent of distanceFromMe.
            userLocation?.let {
                distanceView!!.text =
                    DistanceUtils.formatDistance(it, LatLng(library.lat, library.lng))
            }
        }
        // Non-null here because the first branch inflates a row and the second runs only for an
        // existing one.
        return convertView!!
    }
}
