/*
 * Shows one library book's cover, author list and title, and hands the book to a child
 * RatingSummary1Fragment for its rating. onCreate reads the LibraryBook from the library
 * arguments, and onViewCreated binds it once the layout exists. bindLibraryBook is public, so the
 * header can be bound again with another book; a null LibraryBook blanks the cover, authors and
 * title.
 */
package com.zalberio.aflibrary.library.book

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.book.review.RatingSummary1Fragment
import com.zalberio.aflibrary.models.Book
import com.zalberio.aflibrary.models.LibraryBook
import com.zalberio.afcommonlibrary.extensions.loadImage

class LibraryBookHeaderFragment : Fragment() {

    /**
     * Stays null when the arguments hold no LibraryBook under its class name; onViewCreated then
     * blanks the header.
     */
    private var libraryBook: LibraryBook? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val args = LibraryArgs.companion.getLibraryArguments(this)
        // The safe cast yields null for a wrong type instead of throwing.
        libraryBook =
            args.getSerializable(LibraryBook::class.java.name) as? LibraryBook
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_library_book_header, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding waits for this point because every lookup goes through view, which is null
        // before the layout is inflated.
        bindLibraryBook(libraryBook)
    }

    /**
     * Loads no image URL, with 0 as placeholder and the default cover as fallback, and empties
     * both text fields.
     */
    private fun clearViews() {
        val imageView = view?.findViewById<ImageView>(R.id.book_cover)
        if (imageView != null) {
            imageView.loadImage(
                null, 0, R.drawable.default_cover
            )
        }
        view?.findViewById<TextView>(R.id.book_authors)!!.text = ""
        view?.findViewById<TextView>(R.id.book_title)!!.text = ""
    }

    /**
     * The rating fragment is bound before the header fields; the cast means R.id.rating_summary
     * must hold a RatingSummary1Fragment, or this throws.
     */
    fun bindLibraryBook(libraryBook: LibraryBook?) {
        if (libraryBook == null) {
            clearViews()
            return
        }
        val fragment =
            childFragmentManager.findFragmentById(R.id.rating_summary) as RatingSummary1Fragment
        fragment.bindBook(libraryBook.book)
        bindBook(libraryBook.book)
    }

    /**
     * A null Book leaves every view exactly as it was, unlike a null LibraryBook.
     */
    private fun bindBook(book: Book?) {
        if (book == null) {
            return
        }
        val imageView = view?.findViewById<ImageView>(R.id.book_cover)
        if (imageView != null) {
            imageView.loadImage(
                book.cover_url,
                R.drawable.cover_placeholder,
                R.drawable.default_cover
            )
        }

        // Emptied first so a rebind does not append to the authors of an earlier book.
        view?.findViewById<TextView>(R.id.book_authors)!!.text = ""
        if (book.authors != null) {
            for (author in book.authors!!) {
                view?.findViewById<TextView>(R.id.book_authors)!!.append(author.name)
                // A newline follows each author only when there are several: authors A and B give
                // "A\nB\n", a single author gets none.
                if (book.authors!!.size > 1) {
                    view?.findViewById<TextView>(R.id.book_authors)!!.append("\n")
                }
            }
        }

        view?.findViewById<TextView>(R.id.book_title)!!.text = book.title


    }

}
