/*
 * Binds each LibraryBook in the list to one row of a list view. A row's child views are looked up
 * once and kept in a ViewHolder stored in the row's tag. getView reuses a recycled row when one is
 * offered, then fills in shelf info, the library name, the request count, a status label and the
 * nested book's cover, title, pages, authors and publisher. requestMode and showLibrary are set at
 * construction and apply to every row.
 */
package com.zalberio.aflibrary.library.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.zalberio.afcommonlibrary.extensions.loadImage
import com.zalberio.aflibrary.ColorIds
import com.zalberio.aflibrary.DrawableIds
import com.zalberio.aflibrary.ResourceIdGroupOne
import com.zalberio.aflibrary.ResourceIdGroupTwo
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.library.models.getBookCodeAndShelfInfo
import com.zalberio.aflibrary.models.BookStatus
import com.zalberio.aflibrary.models.LibraryBook

/**
 * requestMode decides how an issued book's status reads: as "requested", or as its own status.
 * showLibrary decides whether the library name is shown.
 */
class LibraryBookListViewAdapter (
    context: Context,
    @LayoutRes resource: Int,  // layout file
    objects: MutableList<LibraryBook>, // data list
    val requestMode: Boolean = true,
    val showLibrary: Boolean = false
) : ArrayAdapter<LibraryBook>(context, resource, objects) {
    /**
     * Created once from the construction context and reused for every new row.
     */
    private val inflater = LayoutInflater.from(context)

    // ============================================================================================
    // Class ViewHolder
    // ============================================================================================
    inner class ViewHolder {
        // Each field holds a child view of one row. The fields are filled only when that row is
        // first inflated and are then reused whenever the row is recycled.
        var title: TextView? = null
        var publisher: TextView? = null
        var authors: TextView? = null
        var cover: ImageView? = null
        var status: TextView? = null
        var pages: TextView? = null
        var libraryName: TextView? = null
        var shelfInfo: TextView? = null
        var requests: TextView? = null
    }

    // ============================================================================================
    // Get View (from parent)
    // ============================================================================================
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View? = convertView
        var holder: ViewHolder? = null
        // With no recycled view, the row is inflated from ResourceIdGroupOne.bookListItem with no
        // parent and its children are looked up. Otherwise the holder saved in the tag is reused.
        if (view == null) {
            val res = ResourceIdGroupOne.bookListItem
            view = inflater.inflate(res, null)
            holder = ViewHolder()
            val titleViewId = ResourceIds.title
            holder.title = view!!.findViewById<View>(titleViewId) as TextView
            val authorsViewId = ResourceIds.authors
            holder.authors = view!!.findViewById<View>(authorsViewId) as TextView
            val shelfInfoViewId = ResourceIds.shelfInfo
            holder.shelfInfo = view!!.findViewById<View>(shelfInfoViewId) as TextView
            val libraryNameViewId = ResourceIds.libraryName
            holder.libraryName = view!!.findViewById<View>(libraryNameViewId) as TextView
            val publisherViewId = ResourceIds.publisher
            holder.publisher = view!!.findViewById<View>(publisherViewId) as TextView
            val pagesViewId = ResourceIds.pages
            holder.pages = view!!.findViewById<View>(pagesViewId) as TextView
            val statusViewId = ResourceIds.status
            holder.status = view!!.findViewById<View>(statusViewId) as TextView
            val coverViewId = ResourceIds.cover
            holder.cover = view!!.findViewById<View>(coverViewId) as ImageView
            val requestsViewId = ResourceIds.requests
            holder.requests = view!!.findViewById<View>(requestsViewId) as TextView

            // The tag is what the else branch reads back, so any recycled view passed in must
            // carry a ViewHolder there or the cast fails.
            view!!.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }

        val book = getItem(position)
        holder?.shelfInfo?.text = book?.getBookCodeAndShelfInfo()
        if (book != null) {
            val library = book.library
            if (library != null) {
                // Visibility is changed only when the book has a library, so a recycled row whose
                // book has none keeps the previous row's name and visibility.
                if (showLibrary) {
                    holder?.libraryName?.text = library.name
                    holder?.libraryName?.visibility = View.VISIBLE
                } else {
                    holder?.libraryName?.visibility = View.GONE
                }
            }
        }

        holder?.requests?.text = book?.total_book_requests.toString()

        val bookIssueId = book?.book_issue_id
        // The status label appears only when the book has an issue id. In request mode, every
        // issued book reads as requested in the requestedText colour. Otherwise the label is
        // hidden for BookStatus.Ok, and any other status shows its enum name in the statusText
        // colour.
        if (bookIssueId != null) {
            val ctx = this.context
            if ((requestMode)) {
                holder?.status?.text = ctx.getString(ResourceIdGroupTwo.requested)
                holder?.status?.visibility = View.VISIBLE
                holder?.status?.setTextColor(ContextCompat.getColor(ctx, ColorIds.requestedText))
            } else {
                val statusId = book?.status_id
                if (statusId == BookStatus.Ok.value) {
                    holder?.status?.visibility = View.GONE
                } else {
                    // The label text is the name of whatever constant BookStatus.get returns for
                    // this status id.
                    holder?.status?.text = BookStatus.Companion.get(book?.status_id).name
                    holder?.status?.visibility = View.VISIBLE
                    holder?.status?.setTextColor(ContextCompat.getColor(ctx, ColorIds.statusText))
                }
            }
        } else {
            holder?.status?.visibility = View.GONE
        }

        if (book != null) {
            val item = book.book
            if (item != null) {
                // loadImage takes the cover URL plus a placeholder and an error drawable for the
                // ImageView.
                holder?.cover?.apply {
                    loadImage(item.cover_url, DrawableIds.coverPlaceholder, DrawableIds.coverError)
                }

                holder!!.title!!.text = item.title
                holder!!.pages!!.text = "Pages: " + item.total_pages
                // An empty author list hides the field. A null list makes the field visible but
                // leaves its old text. Any other list is joined by newlines.
                if ((item.authors != null) && (item.authors.size == 0)) {
                    holder!!.authors?.visibility = View.GONE
                } else {
                    if (item.authors != null) {
                        val sb = StringBuilder()
                        val length = item.authors.size
                        if (length > 0) {
                            var i: Int = 0
                            do {
                                sb.append(item.authors[i].name)
                                // A newline is added only between names. For two authors, i=0
                                // appends one and i=1 does not, giving "A\nB".
                                if (i < item.authors.size - 1)
                                    sb.append("\n")
                                i++
                            } while (i < length)
                        }
                        holder!!.authors?.text = sb.toString()
                    }
                    holder!!.authors?.visibility = View.VISIBLE
                }
                // A missing publisher hides the field, so a recycled row does not show the
                // previous book's publisher.
                if (item.publisher == null) {
                    holder?.publisher?.visibility = View.GONE
                } else {
                    holder?.publisher?.visibility = View.VISIBLE
                    holder?.publisher?.text = item.publisher.name
                }
               }
        }


        // The view is non-null here because it is either the recycled view or the one just
        // inflated.
        return view!!
    }
}
