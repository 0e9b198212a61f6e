package com.zalberio.aflibrary.library.membertype.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.membertype.models.LibraryMemberType
import com.zalberio.aflibrary.models.Library

/**
 * Adapter for displaying a list of library member types in a list view.
 * This adapter inflates a view for each member type and sets the name to the text view.
 * It uses a ViewHolder pattern for efficient view recycling.
 *
 * @property library The library for which the member types are being displayed.
 * @property inflater for inflating views.
 */
class LibraryMemberTypeListAdapter(context: Context, resource: Int, items: List<LibraryMemberType>, private val library: Library?) :
    ArrayAdapter<LibraryMemberType>(context, resource, items) {

    // Inflater for inflating views
    private val inflater: LayoutInflater

    init {
        this.inflater = LayoutInflater.from(context)
    }

    /**
     * Inflates the view for a given position in the list.
     * If the view is not recycled, it inflates a new one.
     * It sets the name of the member type to the text view.
     *
     * @param position The position of the item in the list.
     * @param convertView The recycled view to be reused.
     * @param parent The parent view group.
     *
     * @return The inflated view.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Read before the view is prepared, so the same item is bound to both a freshly inflated
        // and a recycled row.
        val item = getItem(position)

        var view = convertView
        val holder: ViewHolder

        if (view == null) {
            // Passing null as the root means the item's own layout parameters from the XML are not
            // applied by a parent.
            view = inflater.inflate(R.layout.library_member_type_list_item, null)

            holder = ViewHolder()

            holder.nameView = view!!.findViewById(R.id.member_type_name)

            view.tag = holder
        } else {
            // A recycled view always carries the holder set when it was first inflated, because
            // this adapter is the only one that sets its tag.
            holder = view.tag as ViewHolder
        }

        // Both non-null assertions throw if the layout has no member_type_name view or the list
        // holds a null item; there is no fallback text.
        holder.nameView!!.text = item!!.name

        return view
    }

    /**
     * ViewHolder pattern for efficient view recycling.
     * Contains the name view for displaying the member type name.
     */
    private class ViewHolder {
        var nameView: TextView? = null
    }
}
