/*
 * Shows a filterable list of Itemable rows with checkboxes and lets at most one item be chosen at
 * a time through selectedItem. Rows are read from visibleItems, which starts as the full list and
 * is replaced with filter results by the ItemFilter callback; the filter works from the original
 * items. A row is checked when its item's getId() value, read by reflection in getFieldData,
 * equals the selected item's. removeItem uses the same id match to find an entry in items and
 * overwrite its fields from the passed object.
 */
package com.zalberio.afcommonlibrary.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import com.zalberio.afcommonlibrary.DrawableIds
import com.zalberio.afcommonlibrary.LayoutIds
import com.zalberio.afcommonlibrary.ViewIds
import com.zalberio.afcommonlibrary.extensions.ifEmptyOrElse
import com.zalberio.afcommonlibrary.extensions.loadImage
import com.zalberio.afcommonlibrary.extensions.runIfNullElse
import com.zalberio.afcommonlibrary.models.Itemable
import java.lang.reflect.Field
import java.util.Collections

class SingleSelectCheckBoxListAdapter(
    context: Context,
    items: List<Itemable>,
    selectedItem: Itemable?,
    private var displayMode: Int
) : ArrayAdapter<Itemable>(context, 0, items), ItemCollection<Itemable> {

    val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    var selectedItem: Itemable? = selectedItem
    private val items: List<Itemable> = items
    private var visibleItems: List<Itemable>? = items
    private val itemFilter: ItemFilter = ItemFilter(items, object : ItemsCallback<Itemable> {
        // Receives the filtered subset; replacing visibleItems changes what getCount and getItem
        // return, and notifyDataSetChanged makes the list redraw with it.
        override fun submitItems(results: List<Itemable>) {
            visibleItems = results
            notifyDataSetChanged()
        }
    })

    override fun addItem(item: Itemable) {
        // insert works on the list ArrayAdapter was built with, while getCount and getItem read
        // visibleItems, so the new item shows at the top only while visibleItems still refers to
        // that same list.
        insert(item, 0)
    }

    override fun getCount(): Int {
        return visibleItems!!.size
    }

    override fun getItem(position: Int): Itemable {
        return visibleItems!![position]
    }

    override fun getFilter(): Filter {
        return itemFilter
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
        val item: Itemable = getItem(i)

        var view: View? = convertView
        val holder: ViewHolder
        if (view == null) {
            view = inflater.inflate(LayoutIds.checkBoxRow, null)!!
            holder = ViewHolder().apply {
                image = view.findViewById(ViewIds.checkBoxImage)
                title = view.findViewById(ViewIds.checkBoxTitle)
                checkBox = view.findViewById(ViewIds.checkBox)
                subtitle = view.findViewById(ViewIds.checkBoxSubtitle)
                details = view.findViewById(ViewIds.checkBoxDetails)
            }
            view.tag = holder
        } else {
            // A recycled row carries the ViewHolder set in its tag when it was first inflated, so
            // the findViewById lookups run only once per row view.
            holder = view.tag as ViewHolder
        }
        val imgUrl = item.url()
        val titleVal = item.title()
        val subtitleVal = item.subtitle()
        val details = item.details()
        titleVal.ifEmptyOrElse({
            holder.checkBox!!.visibility = View.GONE
        }) {
            holder.checkBox!!.visibility = View.VISIBLE
            holder.title!!.text = titleVal
            // The check state is worked out from selectedItem on every bind instead of being kept
            // in the view, so a recycled row never keeps another item's check mark.
            holder.checkBox?.isChecked = isSameIdAsSelected(item)
        }
        // The click has already toggled the box, so isChecked is the new state: checking selects
        // this item, unchecking clears the selection, and the redraw unchecks every other row
        // because there is only one selectedItem.
        holder.checkBox?.setOnClickListener {
            val checkStatus = holder.checkBox?.isChecked ?: false
            selectedItem = if(checkStatus) item else null
            notifyDataSetChanged()
        }
        subtitleVal.ifEmptyOrElse({
            holder.subtitle!!.visibility = View.GONE
        }) {
            holder.subtitle!!.visibility = View.VISIBLE
            holder.subtitle!!.text = subtitleVal
        }
        details.ifEmptyOrElse({
            holder.details!!.visibility = View.GONE
        }) {
            holder.details!!.visibility = View.VISIBLE
            holder.details!!.text = details
        }
        if (displayMode == 0) {
            holder.image?.visibility = View.GONE
        } else {
            holder.image?.visibility = View.VISIBLE
            imgUrl.runIfNullElse(
                run = {
                    holder.image?.setImageResource(displayMode)
                }, elseRun = {
                    holder.image?.loadImage(
                        imgUrl,
                        DrawableIds.defaultImage,
                        displayMode
                    )
                }
            )
        }
        return view!!
    }


    override fun removeItem(fromObject: Itemable) {
        try {
            // Searches the full items list, not just the visible rows, and takes the first entry
            // whose id equals fromObject's; pairing a Long id with a String id throws
            // ClassCastException, which the outer catch absorbs.
            val key = items.filter {
                val itemId = getFieldData(it)
                val fromId = getFieldData(fromObject)
                when (itemId) {
                    is Long -> itemId == fromId as Long
                    is String -> itemId == fromId as String
                    else -> false
                }
            }.firstOrNull()
            key?.let { itemKey ->
                try {
                    val objectReferences = fromObject::class.java
                    val declaredFields: java.util.ArrayList<Field> = ArrayList()
                    var bClass: Class<*>? = objectReferences
                    // Climbs the superclass chain so inherited fields are copied as well; the loop
                    // ends after Object, whose superclass is null.
                    while (bClass != null) {
                        try {
                            Collections.addAll(declaredFields, *bClass.declaredFields)
                            bClass = bClass.superclass
                        } catch (e: Exception) {
                            e.printStackTrace()
                            break
                        }
                    }
                    for (f in declaredFields) {
                        try {
                            f.isAccessible = true
                            // Copy every field value of fromObject onto the matching item.
                            f[itemKey] = f[fromObject]
                        } catch (e: IllegalAccessException) {
                            e.printStackTrace()
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }
            // Runs even when no matching item was found.
            notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private inner class ViewHolder {
        var image: ImageView? = null
        var title: TextView? = null
        var details: TextView? = null
        var checkBox: CheckBox? = null
        var subtitle: TextView? = null
    }

    private fun isSameIdAsSelected(itemable: Itemable): Boolean {
        val selectedId = selectedItem?.let { getFieldData(it) }
        val itId = getFieldData(itemable)
        return when(selectedId) {
            is Long -> selectedId == itId as Long
            is String -> selectedId == itId as String
            else -> false
        }
    }

    // Returns the result of the item's getId() method, or null when it has none.
    private fun getFieldData(item: Any): Any? {
        val nameStr = "get" + "id".capitalize()
        return try {
            // getMethod only finds public methods, inherited ones included; an item with no public
            // getId() yields null, which makes isSameIdAsSelected return false.
            item::class.java.getMethod(nameStr).invoke(item)
        } catch (ns: NoSuchMethodException) {

            null
        }
    }

}
