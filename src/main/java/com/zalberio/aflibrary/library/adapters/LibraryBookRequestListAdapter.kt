/*
 * Binds book-request records to list rows, reusing each inflated row through a holder kept in the
 * row's tag. getView fills a book block (cover, title, authors, library name, code and shelf
 * text), the reading date range, an optional member block and a relative requested-at time. The
 * member block shows only while isShowingMembers is true. Sections whose source object is missing
 * are hidden with GONE rather than cleared.
 */
package com.zalberio.aflibrary.library.adapters

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalberio.afcommonlibrary.extensions.loadImage
import com.zalberio.afcommonlibrary.utils.imgs.CircularImageView
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.models.LibraryBookRequest
import com.zalberio.aflibrary.library.models.ExtKt.getBookCodeAndShelfInfo
import com.zalberio.aflibrary.views.helpers.AvatarBinder
import java.util.Calendar

/**
 * isShowingMembers is read on every getView call, so rows already on screen keep their old member
 * block until they are bound again.
 */
class LibraryBookRequestListAdapter(
    context: Context,
    items: MutableList<LibraryBookRequest?>,
    var isShowingMembers: Boolean = false
) : ArrayAdapter<LibraryBookRequest?>(context, 0, items) {
    /**
     * Built once in init from the adapter's context and used for every newly inflated row.
     */
    private val inflater: LayoutInflater

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; every lateinit
     * field is assigned in the inflate branch before the holder is stored in the tag.
     */
    private class ViewHolder {
        lateinit var bookImageView: ImageView
        lateinit var libraryNameForBookCodeTextView: TextView
        lateinit var bookTitleTv: TextView
        lateinit var bookAuthorTv: TextView
        lateinit var bookAccessCode: TextView

        lateinit var readingFromToDateTextView: TextView
        lateinit var agoTimeTextView: TextView
        lateinit var libraryBookInfoContainer: LinearLayout


        lateinit var memberViewContainer: LinearLayout
        lateinit var memberImage: CircularImageView
        lateinit var memberNameTv: TextView
        lateinit var memberCodeTv: TextView
    }

    init {
        this.inflater = LayoutInflater.from(context)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val rowView: View
        if (convertView == null) {
            // Inflating with a null parent means the root's layout_ attributes from the XML are
            // not resolved against the list.
            rowView = this.inflater.inflate(R.layout.listview_book_request_item, null)
            holder = ViewHolder()

            holder.libraryBookInfoContainer = rowView.findViewById<LinearLayout>(R.id.library_book_info_container)
            holder.bookTitleTv = rowView.findViewById<TextView>(R.id.book_title_tv)
            holder.bookAuthorTv = rowView.findViewById<TextView>(R.id.book_author_tv)
            holder.bookAccessCode = rowView.findViewById<TextView>(R.id.book_access_code)
            holder.libraryNameForBookCodeTextView =
                rowView.findViewById<TextView>(R.id.library_name_for_book_code_textView)
            holder.bookImageView = rowView.findViewById<ImageView>(R.id.book_image_view)

            holder.memberViewContainer = rowView.findViewById<LinearLayout>(R.id.memberViewContainer)
            holder.memberImage = rowView.findViewById<CircularImageView>(R.id.memberImageView)
            holder.memberNameTv = rowView.findViewById<TextView>(R.id.memberNameTv)
            holder.memberCodeTv = rowView.findViewById<TextView>(R.id.memberCodeTv)

            holder.agoTimeTextView = rowView.findViewById<TextView>(R.id.agoTimeTextView)
            holder.readingFromToDateTextView = rowView.findViewById<TextView>(R.id.readingFromToDateTextView)
            rowView.setTag(holder)
        } else {
            rowView = convertView
            // The cast holds because each row this adapter inflates gets a ViewHolder tag before
            // it is returned.
            holder = rowView.getTag() as ViewHolder
        }
        val rowItem = getItem(position)

        if (rowItem != null) {
            val book = rowItem.getLibrary_book()
            // A request without a library book hides the whole book block, so the stale child
            // views of a recycled row are never seen.
            if (book == null) {
                holder.libraryBookInfoContainer.visibility = View.GONE
            } else {
                holder.libraryBookInfoContainer.visibility = View.VISIBLE

                val coverUrl = book.book?.getCover_url()
                val placeholder = R.drawable.image_placeholder4
                holder.bookImageView.loadImage(coverUrl, placeholder, placeholder)

                // A null title becomes an empty string so the recycled row's old title is
                // replaced.
                val bookTitle = if (book.book?.getTitle() != null) book.book?.getTitle() else ""
                holder.bookTitleTv.text = bookTitle

                // Cleared first because append adds to whatever text the recycled row held. One
                // author gives just the name; two authors A and B give "A\nB\n", since every name
                // gets a newline once the list has more than one entry.
                holder.bookAuthorTv.text = ""
                book.book?.getAuthors()?.let { authors ->
                    authors.forEach {
                        holder.bookAuthorTv.append(it.name)
                        if (book.book?.getAuthors()!!.size > 1) holder.bookAuthorTv.append("\n")
                    }
                }
                // Set whether or not the book has an author list, so a recycled row never keeps
                // another book's library.
                holder.libraryNameForBookCodeTextView.text = book.library?.getName()

                val codeDescription = getBookCodeAndShelfInfo(book)
                holder.bookAccessCode.text = codeDescription
            }

            // Set for every non-null request, whether or not it has a library book.
            holder.readingFromToDateTextView.text = rowItem.getReadingDateRange()

            if (isShowingMembers) {
                val libraryMember = rowItem.getLibrary_member()
                if (libraryMember == null) {
                    holder.memberViewContainer.visibility = View.GONE
                } else {
                    holder.memberViewContainer.visibility = View.VISIBLE
                    // A missing user gives an empty name; name and code are written before the
                    // user check, but a null user then hides the whole member block.
                    val userName = libraryMember.getUser()?.getFullName() ?: ""
                    holder.memberNameTv.text = userName
                    holder.memberCodeTv.text = libraryMember.getFormattedMemberCode()
                    val user = libraryMember.getUser()
                    if (user != null) {
                        AvatarBinder.loadUserPhoto(holder.memberImage, user, false, null)
                    } else {
                        holder.memberViewContainer.visibility = View.GONE
                    }
                }
            } else {
                holder.memberViewContainer.visibility = View.GONE
            }

            // The time is measured against the clock at bind time with second resolution; a
            // request made 90 seconds earlier reads as one minute ago. A null date writes null,
            // which empties the view.
            val dateCode = rowItem.getRequested_at()
            val ago = if (dateCode == null) null
            else DateUtils.getRelativeTimeSpanString(
                dateCode.time,
                Calendar.getInstance().timeInMillis,
                DateUtils.SECOND_IN_MILLIS
            ) as String?
            holder.agoTimeTextView.text = ago
        }

        return rowView
    }
}
