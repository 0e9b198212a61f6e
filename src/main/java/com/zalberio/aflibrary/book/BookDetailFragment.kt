/*
 * Reads a `Book` from the library arguments in `onCreate` and hands it to child fragments in
 * `onViewCreated`. A header and a rating fragment are placed into fixed containers only on first
 * creation. The tab list and pager are rebuilt each time the view is created. Every child gets the
 * book the same way, either in a bundle keyed by the `Book` class name or through each tab's
 * `newInstance`.
 */
package com.zalberio.aflibrary.book

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.zalberio.afcommonlibrary.adapters.TabPagerAdapter
import com.zalberio.afcommonlibrary.models.TopMenuItem
import com.zalberio.afcommonlibrary.slidingtab.SlidingTabView
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.book.review.RatingSummary2Fragment
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.models.Book

/**
 * One book outside any library: the cover header and the rating summary above a summary tab (only
 * when the book has a summary) and a specification tab. The book comes in the arguments under the
 * Book class name.
 */
class BookDetailFragment : Fragment() {

    private var book: Book? = null
    private val menuItems = ArrayList<TopMenuItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `as?` yields null when the entry is missing or is not a `Book`, and the children then
        // receive null under the same key.
        book = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Book::class.java.name) as? Book
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_book_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One fresh bundle is shared as the arguments of both the header and the rating fragment.
        val args = Bundle().apply { putSerializable(Book::class.java.name, book) }

        // The header and the rating read the book from their own arguments.
        if (savedInstanceState == null) {
            val header = BookHeaderInfoFragment().apply { arguments = args }
            val rating = RatingSummary2Fragment().apply { arguments = args }
            // Skipped after recreation, because the fragment manager restores these children
            // itself and replacing them again would build new copies.
            childFragmentManager.beginTransaction()
                .replace(R.id.bookHeaderContainer, header)
                .replace(R.id.bookRatingContainer, rating)
                .commit()
        }

        // The fragment instance outlives its view, so this list still holds the previous tabs when
        // the view is recreated. Clearing it keeps tabs from repeating.
        menuItems.clear()
        // `isNullOrEmpty` is also true when the book itself is null. A null book or an empty
        // summary therefore gives one tab, the specification, and a book with a summary gives two.
        if (!book?.summary.isNullOrEmpty()) {
            menuItems.add(TopMenuItem(BookSummaryFragment.Companion.newInstance(book), getString(R.string.bookSummaryTab), null, null))
        }
        menuItems.add(TopMenuItem(BookInfoFragment.Companion.newInstance(book), getString(R.string.bookSpecificationTab), null, null))

        val pager = view.findViewById<ViewPager>(R.id.bookPager)
        // Uses the child fragment manager, so the tab pages are owned by this fragment rather than
        // by the activity.
        pager.adapter = TabPagerAdapter(childFragmentManager, menuItems)
        val tabs = view.findViewById<SlidingTabView>(R.id.bookTabs)
        val tabColor = ContextCompat.getColor(requireActivity(), R.color.tabColor)
        tabs.setDividerColors(tabColor)
        tabs.setTextColor(tabColor)
        tabs.setSelectedIndicatorColors(tabColor)
        tabs.setViewPager(pager)
    }
}
