package com.zalberio.aflibrary.newsfeed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.zalberio.afcommonlibrary.extensions.loadImageUrl
import com.zalberio.afcommonlibrary.util.DistanceUtils
import com.zalberio.aflibrary.LayoutIds
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.models.Library

/**
 * Cards of libraries with their logo, name and, when the location is known, their distance from
 * it. A tap hands the library to onItemClickListener.
 */
class LibraryAdapter(private val context: Context?,
                     private val libraries: ArrayList<Library>,
                     private val location: LatLng?) : RecyclerView.Adapter<LibraryAdapter.ViewHolder>() {

    var onItemClickListener: ((Library) -> Unit)? = null

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val logoImageView: ImageView = view.findViewById(ResourceIds.libraryLogoImageView)
        val nameTextView: TextView = view.findViewById(ResourceIds.libraryNameTextView)
        val distanceTextView: TextView = view.findViewById(ResourceIds.libraryDistanceTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.itemSuggestedLibrary, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val library = libraries[position]
        holder.nameTextView.text = library.name
        holder.logoImageView.loadImageUrl(library.logo_url)
        if (location != null) {
            holder.distanceTextView.text = DistanceUtils.formatDistance(location, LatLng(library.lat, library.lng))
            holder.distanceTextView.visibility = View.VISIBLE
        } else {
            holder.distanceTextView.visibility = View.GONE
        }
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(library) }
    }

    override fun getItemCount(): Int = libraries.size
}
