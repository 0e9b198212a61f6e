/*
 * Binds Book models to list rows and lets callers add a book or overwrite a held book's fields in
 * place. getView inflates a row only when there is no recycled view, and caches the row's child
 * views in a ViewHolder kept in the view's tag. It then fills the row from the book at that
 * position. removeItem finds the held book whose reflective id matches and copies the given
 * object's fields onto it before the list redraws.
 */
package com.zalberio.aflibrary.book.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalberio.afcommonlibrary.adapters.ItemCollection
import com.zalberio.afcommonlibrary.extensions.loadImageWithSizes
import com.zalberio.afcommonlibrary.extensions.runIfNullElse
import com.zalberio.aflibrary.DrawableIds
import com.zalberio.aflibrary.ImageSizes
import com.zalberio.aflibrary.ResourceIdGroupOne
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.models.Book
import java.lang.reflect.Field

class BookListAdapter(context: Context, items: List<Book>) :
    ArrayAdapter<Book>(context, 0, items), ItemCollection<Book> {

    /**
     * Refers to the list passed to the constructor, so removeItem searches the books the adapter
     * was built with.
     */
    private val books: List<Book> = items

    /**
     * A null book is ignored; any other book is inserted at index 0 so it shows first.
     */
    override fun addItem(obj: Book?) {
        if (obj == null) {
            return
        }
        insert(obj, 0)
    }

    override fun removeItem(fromObject: Book) {
        try {
            // match items by the value of their reflective id getter
            val item : Book? = books.find {
                val getterName = "get" + "id".capitalize()
                val itemId = try {
                    it.javaClass.getMethod(getterName).invoke(it) as? String
                } catch (e: NoSuchMethodException) {
                    null
                }
                val fromId = try {
                    fromObject.javaClass.getMethod(getterName).invoke(fromObject) as? String
                } catch (e: NoSuchMethodException) {
                    null
                }
                // A book without a getId method, or whose getId returns a non-String, has a null
                // id, so two such books compare equal.
                itemId == fromId
            }
            item?.let { originItem ->
                try {
                    // Collects the declared fields of the given object's class and of each
                    // superclass up to Object, so inherited properties are copied as well.
                    var clazz: Class<*>? = fromObject::class.java
                    val fieldList = ArrayList<Field>()
                    while (clazz != null) try {
                        val declaredFields = clazz.declaredFields
                        fieldList.addAll(declaredFields.asList())
                        clazz = clazz.superclass // get the superclass and loop again
                    } catch (e: Exception) {
                        e.printStackTrace()
                        break
                    }

                    fieldList.forEach { field ->
                        try {
                            field.isAccessible = true
                            // Writes each field of the given object onto the matched book, so the
                            // held instance keeps its list position but takes the new values; a
                            // field that refuses access is logged and skipped.
                            field.set(originItem, field[fromObject])
                        } catch (e: IllegalAccessException) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Runs whether or not a match was found, so the list redraws with any copied values.
            notifyDataSetChanged()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val book = getItem(position)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val viewHolder: ViewHolder

        var view = convertView

        // A row is inflated and searched for its child views only when there is no view to
        // recycle; a recycled view reuses the holder saved in its tag.
        if (convertView == null) {
            view = inflater.inflate(ResourceIdGroupOne.bookListItem, null)
            viewHolder = ViewHolder()
            viewHolder.titleView = view!!.findViewById(ResourceIds.titleText)
            viewHolder.ratingView = view.findViewById(ResourceIds.ratingText)
            viewHolder.priceView = view.findViewById(ResourceIds.priceText)
            viewHolder.priceLayout = view.findViewById<View>(ResourceIds.priceLayout) as? LinearLayout
            viewHolder.authorsView = view.findViewById(ResourceIds.authorsText)
            viewHolder.coverView = view.findViewById(ResourceIds.coverImage)
            view.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        viewHolder.titleView!!.text = book!!.title
        viewHolder.ratingView!!.text = book.avg_rating.toString()
        viewHolder.coverView?.loadImageWithSizes(
            book.cover_url, ImageSizes.coverWidth, ImageSizes.coverHeight,
            DrawableIds.coverPlaceholder, DrawableIds.coverError
        )
        // With a price, the row shows the currency, a space, then the price, e.g. EUR with 12.50
        // shows "EUR 12.5"; without a price the whole price layout is hidden.
        val price = book.price
        if (price != null) {
            val p = price.toDouble()
            viewHolder.priceLayout?.visibility = View.VISIBLE
            val currency = book.price_currency
            if (currency != null) {
                viewHolder.priceView?.text = currency + " " + p.toString()
            } else {
                viewHolder.priceView?.text = p.toString()
            }
        } else {
            viewHolder.priceLayout?.visibility = View.GONE
        }
        val authors = book.authors
        // When the first block runs, the authors row is hidden; otherwise the author names are
        // joined one per line, e.g. Ann and Bo become two lines, and the row is shown.
        authors.runIfNullElse({
            viewHolder.authorsView?.visibility = View.GONE

        }) {
            book.authors?.apply {
                val sb = StringBuilder()
                val size = size
                if (size > 0) {
                    var i = 0
                    while (true) {
                        sb.append(this[i].name)
                        if (i < this.size - 1) {
                            sb.append("\n")
                        }
                        // Stops after the last index, so a line break only ever goes between
                        // names.
                        if (i + 1 >= size) break
                        i++
                    }
                }
                viewHolder.authorsView?.text = sb.toString()
                viewHolder.authorsView?.visibility = View.VISIBLE

            }
        }


        return view!!
    }

    inner class ViewHolder {
        var titleView: TextView? = null
        var ratingView: TextView? = null
        var priceLayout: LinearLayout? = null
        var priceView: TextView? = null
        var authorsView: TextView? = null
        var coverView: ImageView? = null
    }
}
