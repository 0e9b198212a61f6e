/*
 * Binds a list of Itemable entries to check-box rows and tracks which of them the user has ticked.
 * The rows shown come from visibleItems, which starts as the same list as items and is replaced
 * whenever the filter submits results; getCount and getItem read it, so positions refer to the
 * filtered rows. Selection holds the adapter's own item instances: the constructor and
 * resetSelection first add any selected entry whose id is missing, then select every item with a
 * matching title. getView ticks each box by comparing ids through the reflective getPropertyValue
 * helper, and clicks update the selection and report it to the listener.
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

/**
 * A null context throws at construction because of the non-null assertions here and in inflater.
 */
class MultiSelectCheckBoxListAdapter
(context: Context?, private val items: ArrayList<Itemable>, selectedItems: ArrayList<Itemable>?
 , private var placeholderResource: Int = 0
 , private var selectionListener: OnSelectionChangedListener? = null
 , val showDetails: Boolean = false) : ArrayAdapter<Itemable>(context!!, 0, items),
        ItemCollection<Itemable> {
    val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var selectedItems = arrayListOf<Itemable>()
    // Starts as the same list object as items, so entries appended to items show until the filter
    // submits a separate list.
    private var visibleItems: List<Itemable>? = items
    private val itemFilter: ItemFilter = ItemFilter(items, object : ItemsCallback<Itemable> {
        override fun submitItems(results: List<Itemable>) {
            // After this, getItem positions index the filtered results rather than items.
            visibleItems = results
            notifyDataSetChanged()
        }
    })

    private inner class ViewHolder {
        var checkBox: CheckBox? = null
        internal var imageView: ImageView? = null
        internal var titleView: TextView? =  null
        internal var subtitleView: TextView? = null
        internal var detailsView: TextView? =  null
    }

    interface OnSelectionChangedListener {
        fun onSelectionChanged(selected: List<Itemable>)
    }

    init {
        if (selectedItems != null) {
            val tempSelectedItems = arrayListOf<Itemable>()
            // Example: a selected entry with id 7 and title "A" adds nothing if items already has
            // id 7, and every item titled "A" becomes selected once, even if several share that
            // title.
            for (item in selectedItems) {
                addIfAbsent(item)
                val filteredItems = items.filter{ it.title() == item.title() }
                tempSelectedItems.addAll(filteredItems.filter { it !in tempSelectedItems })
            }
            // Assigns the property; the loop above read the constructor parameter of the same
            // name.
            this.selectedItems = tempSelectedItems
        }
    }

    private fun addIfAbsent(item: Itemable) {
        // Ids are read as Any, so String and Long ids both compare by value; two entries that both
        // lack a getId getter compare null == null and count as present.
        val tempItems = items.filter{ it.getPropertyValue<Any>("id") == item.getPropertyValue<Any>("id") }
        if (tempItems.isEmpty()) {
            items.add(item)
        }
    }

    // Selection changes come only from user clicks, since getView sets isChecked without firing
    // this.
    private fun onCheckChanged(checkBox: CheckBox, item: Itemable, view: View) {
        if (checkBox.isChecked) {
            selectedItems.add(item)
        } else {
            // Removal uses equals, while getView decides the tick by id, so both rely on the
            // selection holding the adapter's own instances.
            selectedItems.remove(item)
        }
        // The listener receives the live selection list, not a copy.
        this.selectionListener?.onSelectionChanged(selectedItems)
    }

    private fun containsSelected(item: Itemable): Boolean {
        val tempItems = selectedItems.filter{
            val a = it.getPropertyValue<Any>("id")
            val b = item.getPropertyValue<Any>("id")
            // Only Long and String ids can match; an item without a getId getter, or with another
            // id type, is never shown as ticked.
            if (a is Long) {
                a == b as Long
            } else (a is String) && a == b as String
        }
        return tempItems.isNotEmpty()
    }

    override fun addItem(item: Itemable) {
        // ArrayAdapter.insert adds to the list given to the constructor, which is items, and
        // refreshes the view.
        this.insert(item, 0)
    }

    override fun getCount(): Int {
        return visibleItems!!.size
    }

    override fun getFilter(): Filter {
        return itemFilter
    }

    // Ids are positions, so they change whenever the filter changes the visible rows.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, v: View?, parent: ViewGroup): View {
        var convertView = v
        val item = getItem(position)
        val viewHolder: MultiSelectCheckBoxListAdapter.ViewHolder?

        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.multiSelectCheckBoxItem, null)
            viewHolder = ViewHolder()
            viewHolder.imageView = convertView!!.findViewById(ViewIds.image)
            viewHolder.titleView = convertView.findViewById(ViewIds.title)
            viewHolder.checkBox = convertView.findViewById(ViewIds.checkBox)
            viewHolder.subtitleView = convertView.findViewById(ViewIds.subtitle)
            viewHolder.detailsView = convertView.findViewById(ViewIds.details)
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as MultiSelectCheckBoxListAdapter.ViewHolder
        }
        val url = item.url()
        val title = item.title()
        val subtitle = item.subtitle()
        val details = item.details()

        // An empty title hides the check box, so that row cannot be selected.
        title.ifEmptyOrElse({
            viewHolder.checkBox!!.visibility = View.GONE
        }, {
            viewHolder.checkBox!!.visibility = View.VISIBLE
            viewHolder.titleView!!.text = title
            viewHolder.checkBox?.isChecked = containsSelected(item)
        })

        // The listener is set on every bind so a recycled row acts on its current item, not the
        // one it showed before.
        viewHolder.checkBox?.setOnClickListener { view ->
            onCheckChanged(
                viewHolder.checkBox as CheckBox, item, view
            )
        }

        subtitle.ifEmptyOrElse({
            viewHolder.subtitleView!!.visibility = View.GONE
        }, {
            viewHolder.subtitleView!!.visibility = View.VISIBLE
            viewHolder.subtitleView!!.text = subtitle
        })

        details.ifEmptyOrElse({
            viewHolder.detailsView!!.visibility = View.GONE
        }, {
            // Details appear only when the text is non-empty and showDetails is true.
            viewHolder.detailsView!!.visibility = if (this@MultiSelectCheckBoxListAdapter.showDetails) {
                View.VISIBLE
            } else {
                View.GONE
            }
            viewHolder.detailsView!!.text = details
        })

        // A zero placeholder hides the image; otherwise a null url shows the placeholder and any
        // other url is loaded with defaultImage and the placeholder.
        if (placeholderResource == 0) {
            viewHolder.imageView?.visibility = View.GONE
        } else {
            viewHolder.imageView?.visibility = View.VISIBLE
            url.runIfNullElse({
                viewHolder.imageView?.setImageResource(placeholderResource)
            }, {
                viewHolder.imageView?.loadImage(url, DrawableIds.defaultImage, placeholderResource)
            })
        }

        return convertView
    }

    override fun getItem(position: Int): Itemable {
        return visibleItems!![position]
    }

    fun getSelectedItems(): List<Itemable> = selectedItems

    // Re-runs the constructor's matching on the current selection: missing ids are added to items
    // and the selection is rebuilt from items by title.
    fun resetSelection() {
        val tempSelectedItems = arrayListOf<Itemable>()
        for (item in this.selectedItems) {
            addIfAbsent(item)
            val filteredItems = items.filter{ it.title() == item.title() }
            tempSelectedItems.addAll(filteredItems.filter { it !in tempSelectedItems })
        }
        this.selectedItems = tempSelectedItems
        notifyDataSetChanged()
    }

    // Finds the first item whose id equals fromObject's and overwrites its fields with
    // fromObject's values; no entry is taken out of the list.
    override fun removeItem(fromObject: Itemable) {
        try {
            var foundObject: Itemable? = null
            for (obj in items) {
                val a = obj.getPropertyValue<Any>("id")
                val b = fromObject.getPropertyValue<Any>("id")

                val isEqual = if (a is Long) {
                    a == b as Long
                } else (a is String) && a == b as String

                if (isEqual) {
                    foundObject = obj
                    break
                }
            }
            if (foundObject != null) {
                // Copies every field value of fromObject onto the matching item
                try {
                    var clazz = fromObject.javaClass as Class<*>?

                    val fields = arrayListOf<Field>()
                    // Walks from fromObject's class up to Object, collecting every declared field
                    // of each class, private and static ones included.
                    while (clazz != null) {
                        try {
                            Collections.addAll(fields, *clazz.declaredFields)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            break
                        }
                        clazz = clazz.superclass
                    }
                    for (field in fields) {
                        try {
                            // Needed to read and write private fields; other failures, such as a
                            // field absent from the target's class, reach the outer catch.
                            field.isAccessible = true
                            val value = field.get(fromObject)
                            field.set(foundObject, value)
                        } catch (e: IllegalAccessException) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Refreshes even when no item matched.
            notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

// Reads a property through its getter by reflection; null if there is no such getter or the value is not a T
private inline fun <reified T> Any.getPropertyValue(propertyName: String): T? {
    // For "id" this looks up a public no-argument method named getId, inherited ones included.
    val getterName = "get" + propertyName.capitalize()
    return try {
        javaClass.getMethod(getterName).invoke(this) as? T
    } catch (e: NoSuchMethodException) {
        null
    }
}
