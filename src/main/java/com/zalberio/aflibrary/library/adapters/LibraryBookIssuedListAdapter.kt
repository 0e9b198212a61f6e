/*
 * Shows LibraryBookIssue records as list rows. Each new row inflates library_list_item once, and a
 * ViewHolder saved in the view's tag keeps its child views for later reuse. getView fills a member
 * section (name, code, relative issue time, avatar) only when showMember is set. It fills a book
 * section (cover, title, authors, code and shelf info) only when the item still has a
 * library_book. Each section is hidden when it is not filled, and the reading date range is set on
 * every row.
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
import com.zalberio.aflibrary.library.models.LibraryBookIssue
import com.zalberio.aflibrary.library.models.getBookCodeAndShelfInfo
import com.zalberio.aflibrary.views.helpers.AvatarBinder
import java.util.Calendar

public class LibraryBookIssuedListAdapter(
    context: Context,
    items: List<LibraryBookIssue>,
    private var showBook: Boolean = true,
    private var showMember: Boolean = false
) : ArrayAdapter<LibraryBookIssue>(context, 0, items) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Holds the child views found once at inflation, so recycled rows skip the findViewById
     * lookups; every field is lateinit and is assigned in the apply block below.
     */
    private class ViewHolder {
        lateinit var bookImageView: ImageView
        lateinit var bookTitleTv: TextView
        lateinit var bookAuthorTv: TextView
        lateinit var bookAccessCode: TextView
        lateinit var memberViewContainer: LinearLayout
        lateinit var memberImageView: CircularImageView
        lateinit var memberNameTv: TextView
        lateinit var memberCodeTv: TextView
        lateinit var agoTimeTextView: TextView
        lateinit var libraryBookInfoContainer: LinearLayout
        lateinit var readingFromToDateTextView: TextView

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var view = convertView

        // A null convertView means there is no recycled row, so a fresh one is inflated and its
        // holder built.
        if (convertView == null) {
            view = inflater.inflate(R.layout.library_list_item, null)
            holder = ViewHolder().apply {
                bookTitleTv = view.findViewById(R.id.text)
                bookAuthorTv = view.findViewById<TextView>(R.id.sabTitle)
                bookAccessCode = view.findViewById<TextView>(R.id.access_code)
                bookImageView = view.findViewById<ImageView>(R.id.imageView1)
                memberViewContainer =
                    view.findViewById<LinearLayout>(R.id.memberViewContainer)
                memberImageView = view.findViewById<CircularImageView>(R.id.memberImageView)
                memberNameTv = view.findViewById<TextView>(R.id.memberNameTv)
                memberCodeTv = view.findViewById<TextView>(R.id.memberCodeTv)
                agoTimeTextView = view.findViewById<TextView>(R.id.agoTimeTextView)
                libraryBookInfoContainer = view.findViewById<LinearLayout>(R.id.libraryBookInfoContainer)
                readingFromToDateTextView = view.findViewById<TextView>(R.id.readingFromToDateTextView)

            }
            view.tag = holder
        } else {

            // Recycled rows must be views this adapter inflated, because their tag is cast
            // straight to ViewHolder.
            holder = convertView.tag as ViewHolder
        }

        getItem(position)?.let { item ->
            if (showMember) {
                // Book Member
                holder.memberViewContainer.visibility = View.VISIBLE
                item.library_member?.let { member ->
                    holder.memberNameTv.text = member.user?.fullName ?: ""
                    holder.memberCodeTv.text = member.formattedMemberCode
                    // The issue time is shown relative to the current clock, for example "3 hours
                    // ago" for a book issued three hours earlier; a null issued_at sets the text
                    // to null.
                    holder.agoTimeTextView.text = item.issued_at?.let {
                        DateUtils.getRelativeTimeSpanString(
                            it.time,
                            Calendar.getInstance().timeInMillis,
                            DateUtils.SECOND_IN_MILLIS
                        )
                    } as String?
                    // Like the name above, this tolerates a null user: a member without a
                    // user gets the default avatar.
                    AvatarBinder.loadUserPhoto(holder.memberImageView, member.user, false, null)

                }
            } else {
                holder.memberViewContainer.visibility = View.GONE
            }
            // Dropping the book from the item hides the book section below
            if (!showBook) {
                item.library_book = null
            }
            item.library_book?.let { lBook ->
                holder.libraryBookInfoContainer.visibility = View.VISIBLE
                holder.bookImageView.loadImage(
                    lBook.book?.cover_url,
                    R.drawable.no_image_book_portrait,
                    R.drawable.no_image_book_portrait
                )
                holder.bookTitleTv.text = lBook.book?.title ?: ""
                // The author text is cleared first because a recycled row still holds the previous
                // item's authors, and the loop below only appends.
                holder.bookAuthorTv.text = ""
                lBook.book?.also { book ->
                    book.authors?.also { authors ->
                        for (author in authors) {
                            author.name?.let { holder.bookAuthorTv.append(it) }
                            // With more than one author, every name, including the last, is
                            // followed by a newline, so authors A and B give "A\nB\n". A single
                            // author gets no newline.
                            if (authors.size > 1) {
                                holder.bookAuthorTv.append("\n")
                            }
                        }
                    }
                }
                // The access code line comes from the getBookCodeAndShelfInfo extension on the
                // library book.
                holder.bookAccessCode.text = lBook.getBookCodeAndShelfInfo()

            } ?:run {
                // The book section is hidden when the item has no book, including after showBook
                // cleared it above.
                holder.libraryBookInfoContainer.visibility = View.GONE
            }
            // The reading date range is set whether or not either section is shown.
            holder.readingFromToDateTextView.text = item.getReadingDateRange()

        }


        // view is never null here: it is either the recycled convertView or the row just inflated.
        return view!!
    }


}
