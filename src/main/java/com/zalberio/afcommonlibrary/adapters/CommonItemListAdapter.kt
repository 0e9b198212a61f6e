/*
 * Adapts a list of Itemable objects into ListView rows, each with an optional image, two text
 * lines and an optional shortened details line. Rows are shown from visibleItems, which starts as
 * the full list and is replaced whenever the ItemFilter built in the initializer reports its
 * results, after which the list is told to redraw. getView recycles row views through a ViewHolder
 * kept in the view's tag. The secondary constructor only sets the display options (image mode,
 * details visibility, details length limit) after the primary constructor has built the filter.
 */
package com.zalberio.afcommonlibrary.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import com.zalberio.afcommonlibrary.DrawableIds
import com.zalberio.afcommonlibrary.LayoutIds
import com.zalberio.afcommonlibrary.ViewIds
import com.zalberio.afcommonlibrary.extensions.callMethodSafelyForResultAs
import com.zalberio.afcommonlibrary.extensions.copyAttributesFrom
import com.zalberio.afcommonlibrary.extensions.ifEmptyOrElse
import com.zalberio.afcommonlibrary.extensions.loadImage
import com.zalberio.afcommonlibrary.extensions.runIfNullElse
import com.zalberio.afcommonlibrary.models.Itemable

/**
 * A listview adapter for any instance of [Itemable]
 *
 * The shown items can be narrowed with [getFilter]; filtering does not modify the original set of data,
 * just the items shown.
 *
 * @param context The current context.
 * @param items   The items which are used to populate the ListView.
 *
 * @constructor
 */
@Suppress("UNUSED")
class CommonItemListAdapter(context: Context, items: List<Itemable>) : ArrayAdapter<Itemable>(context, 0, items), ItemCollection<Itemable> {
    /**
     * Used only by getView to inflate new rows when no recycled view is supplied.
     */
    val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var items: List<Itemable> = items
    /**
     * getCount and getItem read this list, so the ListView sees only the currently visible items.
     */
    private var visibleItems: List<Itemable>? = items
    /**
     * The filter searches the list passed at construction; its results arrive through submitItems,
     * which swaps in the matching items and calls notifyDataSetChanged so the rows redraw.
     */
    private val filter = ItemFilter(items, object :ItemsCallback<Itemable> {
        override fun submitItems(results: List<Itemable>) {
            visibleItems = results
            notifyDataSetChanged()
        }
    })
    /**
     * Zero hides the image view; any other value is used as a drawable resource id.
     */
    private var imageMode: Int = 0
    private var showDetails: Boolean = false
    /**
     * A null value means details are shown at full length.
     */
    private var maxDetailsLength: Int? = null

    /**
     * @param context The current context.
     * @param items   The items which are used to populate the ListView.
     * @param imageMode
     *   0 -> no image
     *   otherwise a drawable resource, shown when an item has no url and used as the error image when loading an item's url
     * @param showDetails whether the details of an item are shown
     * @param maxDetailsLength the length above which the details are shortened and end with "...", null for no limit
     */
    constructor(context: Context, items: List<Itemable>, imageMode: Int,
                showDetails: Boolean = false, maxDetailsLength: Int? = null) : this(context, items) {
        this.imageMode = imageMode
        this.showDetails = showDetails
        this.maxDetailsLength = maxDetailsLength
    }

    private inner class ViewHolder {
        var image: ImageView? = null

        var title: TextView? = null
        var subtitle: TextView? = null
        var details: TextView? = null
    }

    override fun getCount(): Int {
        return this.visibleItems!!.size
    }

    override fun getFilter(): Filter {
        return filter
    }

    override fun getItem(position: Int): Itemable {
        return this.visibleItems!![position]
    }

    override fun getItemId(position: Int): Long {
        // The id is the row's position in the visible list, so the same item can get a different
        // id after filtering.
        return position.toLong()
    }

    override fun addItem(item: Itemable) {
        // Goes through ArrayAdapter.insert at index zero rather than changing items or
        // visibleItems directly.
        this.insert(item, 0)
    }

    override fun removeItem(fromObject: Itemable) {
        try {
            // Items are matched by comparing the result of a reflective getId call on each item
            // with the result of the same call on fromObject.
            val objectsWithId = this.items.filter { it.callMethodSafelyForResultAs<Long>(method = "get${"id".capitalize()}") == fromObject.callMethodSafelyForResultAs<Long>(method = "get${"id".capitalize()}") }
            // Only the first matching item takes fromObject's attributes; when nothing matches,
            // nothing is copied.
            objectsWithId.firstOrNull()?.also { targetObject ->
                targetObject.copyAttributesFrom(fromObject)
            }

            this.notifyDataSetChanged()
        } catch (e: Exception) {
            // Any exception from the lookup or the copy is printed and not rethrown.
            e.printStackTrace()
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder
        val item = getItem(position)

        // With no recycled view, a new row is inflated and its child views are looked up once and
        // kept in a ViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.common_item_list_row, null)
            holder = ViewHolder()
            holder.image = convertView!!.findViewById<View>(ViewIds.image) as ImageView

            holder.subtitle = convertView.findViewById<View>(ViewIds.topText) as TextView
            holder.title = convertView.findViewById<View>(ViewIds.mainText) as TextView
            holder.details = convertView.findViewById<TextView>(ViewIds.details)
            // Storing the holder in the tag lets recycled rows skip the findViewById calls.
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        val title = item.title()
        val subtitle = item.subtitle()
        val details = item.details()
        val url = item.url()

        // title() fills the top text view, and subtitle() fills the main text view below; an empty
        // value hides its view.
        title.ifEmptyOrElse(
            { holder.subtitle!!.visibility = View.GONE },
            {
                holder.subtitle!!.visibility = View.VISIBLE
                holder.subtitle!!.text = title
            })

        subtitle.ifEmptyOrElse(
            { holder.title!!.visibility = View.GONE },
            {
                holder.title!!.visibility = View.VISIBLE
                holder.title!!.text = subtitle
            })

        details.ifEmptyOrElse(
            { holder.details!!.visibility = View.GONE },
            {
                // The details text is set only when showDetails is true.
                if (showDetails) {
                    holder.details!!.visibility = View.VISIBLE
                    val detailsBuffer = StringBuffer()
                    // With a limit of 10 and details of 15 characters, the first 9 characters plus
                    // "..." are shown; details of 10 characters or fewer appear unchanged.
                    maxDetailsLength.runIfNullElse({
                        detailsBuffer.append(details)
                    }, {
                        maxDetailsLength?.let { length ->
                            if ((details?.length ?: 0) > length) {
                                detailsBuffer.append(details?.substring(0, length - 1))
                                        .append("...")
                            } else {
                                detailsBuffer.append(details)
                            }
                        }
                    })
                    holder.details!!.text = detailsBuffer
                }
            })

        if (imageMode == 0) {
            holder.image?.visibility = View.GONE
        } else {
            holder.image?.visibility = View.VISIBLE
            // A null url shows the imageMode drawable directly; otherwise the url is loaded with a
            // loading placeholder, and imageMode is shown if the load fails.
            url.runIfNullElse({
                holder.image?.setImageResource(imageMode)
            }, {
                holder.image?.loadImage(url, imageMode = DrawableIds.loading_placeholder, errorImageMode = imageMode)
            })
        }
        return convertView!!
    }
}
