package com.zalberio.afcommonlibrary.adapters

import android.widget.Filter
import com.zalberio.afcommonlibrary.models.Itemable
import java.util.Locale

/**
 * A custom Filter implementation for the itemListAdapter
 *
 * @constructor
 * of a basic item filter
 *
 * @param items the items to be filtered
 * @param listener the callback channel of filtered items
 */
class ItemFilter(
    private var items: List<Itemable>,
    private var listener: ItemsCallback<Itemable>
) : Filter() {

    override fun performFiltering(constraint: CharSequence?): FilterResults {
        val filterPattern = constraint?.toString().orEmpty().lowercase(Locale.getDefault())
        val result = FilterResults()
        val count = items.size
        // Capacity is the upper bound, since at most every item can match.
        val newItems = ArrayList<Itemable>(count)

        var i = 0
        // An empty source list skips the loop and publishes an empty result list.
        if (count > 0) {
            do {
                val j = i + 1

                val item = items[i]
                if (item.title()?.contains(filterPattern, ignoreCase = true) == true) {
                    newItems.add(item)

                }
                i = j
            } while (i < count)
        }

        result.values = newItems
        result.count = newItems.size

        return result
    }

    override fun publishResults(constraint: CharSequence?, results: FilterResults) {
        // The cast holds because performFiltering always stores an ArrayList of Itemable in
        // values.
        @Suppress("UNCHECKED_CAST")
        listener.submitItems(results.values as List<Itemable>)
    }
}
