/*
 * Builds list rows from a list of Itemable, where each item is either a section header or a
 * regular entry with an icon, title and subtitle. getItemViewType and getViewTypeCount tell the
 * list there are two row layouts, so getView can reuse a recycled view without checking which
 * layout it holds. isEnabled makes header rows unselectable. getView fills a fresh RowViewHolder
 * on every call rather than keeping one in the view.
 */
package com.zalberio.afcommonlibrary.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.zalberio.afcommonlibrary.LayoutIds
import com.zalberio.afcommonlibrary.ViewIds
import com.zalberio.afcommonlibrary.extensions.loadImageUrl
import com.zalberio.afcommonlibrary.models.Itemable

class SectionItemAdapter(context: Context, private val mItemList: List<Itemable>):ArrayAdapter<Itemable>(context, 0, mItemList) {

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return mItemList.size
    }

    /**
     * The position doubles as the id, so an item's id changes whenever rows are added or removed
     * above it.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * Type 0 is a header and 1 an item; the list only hands back a recycled view of the same type,
     * which is what lets getView trust the layout of the view it receives.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position)!!.isSection) 0 else 1
    }
    override fun isEnabled(position: Int): Boolean {
        val item = getItem(position)
        return !item!!.isSection
    }

    private var selectedPosition = -1

    override fun getView(i: Int, view: View?, parent: ViewGroup): View {
        var view = view
        val item = getItem(i)
            val holder = RowViewHolder()
            if (item!!.isSection) {
                if (view == null) view = inflater.inflate(LayoutIds.sectionRow, null)
                holder.title = view!!.findViewById(ViewIds.rowTitle)
                holder.title!!.text = item.title()
            } else {
                if (view == null) view = inflater.inflate(LayoutIds.itemRow, null)

                holder.icon = view!!.findViewById(ViewIds.rowIcon)
                holder.title = view.findViewById(ViewIds.rowTitle)
                holder.subtitle = view.findViewById(ViewIds.rowSubtitle)
                // The url may hold a drawable resource id instead of an image address
                var imageHandled = false
                val iUrl = item.url()
                // toIntOrNull returns null for a null url or any text that is not a plain integer,
                // such as a web address, so only a string like "123" is treated as a drawable
                // resource id.
                val urlAsRes = iUrl?.toIntOrNull()
                urlAsRes?.let { idRes ->
                    holder.icon?.setImageResource(idRes)
                    imageHandled = true
                }
                // Reached when the url was not a plain integer, including a null url, which is
                // still passed on to loadImageUrl.
                if (!imageHandled) {
                    holder.icon?.let { imgView ->
                        imgView.loadImageUrl(item.url())
                    }
                }

                holder.title!!.text = item.title()

                if (!TextUtils.isEmpty(item.subtitle())||holder.subtitle==null) {
                    holder.subtitle!!.visibility = View.VISIBLE
                    holder.subtitle!!.text = item.subtitle()
                } else {
                    holder.subtitle?.visibility = View.GONE
                }
            }

        return view!!
    }

    private inner class RowViewHolder {
        var title: TextView? = null
        var subtitle: TextView? = null
        var icon: ImageView? = null
    }
}
