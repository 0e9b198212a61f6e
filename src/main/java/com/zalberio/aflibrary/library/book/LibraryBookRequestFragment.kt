/*
 * Shows one book's reading requests as a list that grows page by page. onCreate reads the library
 * and book from the arguments and scopes the search params to the library. onViewCreated binds the
 * adapter over the shared requests list and loads the first page; later loads come from the scroll
 * listener calling onEndReached. LibraryBookRequestService fetches the page after the stored
 * pagingLinks, and pagingCallback appends the rows, replaces the links and re-enables loading. The
 * requests list, adapter and pagingLinks are the state these steps share.
 */
package com.zalberio.aflibrary.library.book

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.adapters.LibraryBookRequestListAdapter
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.members.LibraryBookRequestService
import com.zalberio.aflibrary.library.models.LibraryBookRequest
import com.zalberio.aflibrary.library.models.LibraryBookRequestSearchParams
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.models.LibraryBook
import com.zalberio.aflibrary.utils.listviewpaginating.PagingScrollListener

/**
 * The "Requests" tab of a library book: the members' reading requests for this one book, loaded
 * page by page as the list scrolls, with the requesting member shown on each row.
 */
class LibraryBookRequestFragment : Fragment(), PagingScrollListener.PagingSearchListener {

    private var library: Library? = null
    private var libraryBook: LibraryBook? = null
    private var adapter: LibraryBookRequestListAdapter? = null
    /**
     * The list the adapter is built over; pagingCallback appends each page here and then notifies
     * the adapter.
     */
    private val requests = ArrayList<LibraryBookRequest?>()
    private val searchParams = LibraryBookRequestSearchParams()
    /**
     * Null until the first page answers; each answer's links replace it, so the next onEndReached
     * continues from the last page loaded.
     */
    private var pagingLinks: PagingLinks? = null
    /**
     * The listener is this fragment, so reaching the end of the list calls onEndReached.
     */
    private val scrollListener = PagingScrollListener(this)

    companion object FACTORY {
        /**
         * Both values are stored under their class names, the keys onCreate reads back.
         */
        fun createInstance(library: Library?, libraryBook: LibraryBook?): LibraryBookRequestFragment {
            val fragment = LibraryBookRequestFragment()
            val bundle = Bundle()
            bundle.putSerializable(Library::class.java.name, library)
            bundle.putSerializable(LibraryBook::class.java.name, libraryBook)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The as? casts turn a missing or differently typed value into null rather than throwing.
        val args = LibraryArgs.companion.getLibraryArguments(this)
        library = args.getSerializable(Library::class.java.name) as? Library
        libraryBook = args.getSerializable(LibraryBook::class.java.name) as? LibraryBook
        // Requests are filtered by the library as well as by the book id passed to the service;
        // with no library the id set here is null.
        searchParams.setLibrary_id(library?.id)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_library_book_request, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created once the view exists; pagingCallback reaches it through adapter?, so a null
        // adapter only skips the refresh.
        adapter = LibraryBookRequestListAdapter(requireActivity(), requests, true)
        view.findViewById<ListView>(R.id.bookRequestList).adapter = adapter
        view.findViewById<ListView>(R.id.bookRequestList).setOnScrollListener(scrollListener)
        // The first page loads at once, without waiting for a scroll.
        onEndReached()
    }

    /**
     * A null pagingLinks asks for the first page; afterwards the links of the last page lead to
     * the next one. Nothing is fetched without a book.
     */
    override fun onEndReached() {
        val bookId = libraryBook?.id ?: return
        // The progress bar is looked up from the current view at call time; with no view, null is
        // passed.
        LibraryBookRequestService(activity).getReadingRequests(
            bookId,
            searchParams,
            pagingLinks,
            pagingCallback,
            view?.findViewById<ProgressBar>(R.id.bookRequestProgressBar)
        )
    }

    private val pagingCallback = object : PagingCallback<LibraryBookRequest> {
        override fun onDataPagingResponse(
            result: List<LibraryBookRequest>?,
            links: PagingLinks?,
            meta: PagingMeta?
        ) {
            // A null result leaves both the rows and the links as they were, so the next load asks
            // for the same page again.
            if (result != null) {
                pagingLinks = links
                requests.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // Loading is re-enabled after success and after a null result alike, so the next
            // scroll to the end can ask again.
            scrollListener.setLoadEnabled(true)
        }

        // A null error only means there is no further page.
        override fun onError(error: ErrorResponse?) {
            showErrors(error)
            scrollListener.setLoadEnabled(true)
        }
    }
}
