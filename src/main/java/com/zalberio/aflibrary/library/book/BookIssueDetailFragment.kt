/*
 * Shows a paged, searchable list of a library's books and lets the user pick, request, add, edit
 * or remove one. Pages come from LibraryBookRepository.getBooks through onEndReached, which is
 * called by the scroll listener, the search box and the sort button. Each page is appended to
 * books, re-sorted by book_code and shown through the adapter, while pagingLinks and pagingMeta
 * hold the position for the next request. clearResults must run before onEndReached whenever the
 * query changes, so loading restarts at the first page. Editors are launched for a result, and
 * onActivityResult matches their request codes to patch books or selectedBook in place.
 */
package com.zalberio.aflibrary.library.book

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.models.OrderType
import com.zalberio.afcommonlibrary.models.UserPrefs
import com.zalberio.afcommonlibrary.util.ProgressHelper
import com.zalberio.afcommonlibrary.extensions.NullChecksKt.runIfNull
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.showErrors
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.showToast
import com.zalberio.aflibrary.DrawableIds
import com.zalberio.aflibrary.LayoutIds
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.StringIds
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.auth.models.AccessPermission
import com.zalberio.aflibrary.book.BookEditFragment
import com.zalberio.aflibrary.book.models.BookSearchFilter
import com.zalberio.aflibrary.library.adapters.LibraryBookListViewAdapter
import com.zalberio.aflibrary.library.members.LibraryBookRepository
import com.zalberio.aflibrary.library.models.LibraryBookIssue
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.models.Book
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.models.LibraryBook
import com.zalberio.aflibrary.search.models.BookSearchParams
import com.zalberio.aflibrary.session.LibrarySession
import com.zalberio.aflibrary.utils.listviewpaginating.PaginatorFragment
import com.zalberio.aflibrary.utils.listviewpaginating.PagingScrollListener
import java.lang.reflect.Field
import java.util.Collections

class BookIssueDetailFragment : Fragment(), PagingScrollListener.PagingSearchListener {
    /**
     * Built with this fragment as its listener, so reaching the end of the list calls
     * onEndReached; the paging callback re-enables loading after each response.
     */
    private var scrollListener: PagingScrollListener = PagingScrollListener(this)
    private var adapter: LibraryBookListViewAdapter? = null
    /**
     * Cursor from the last page, handed back to getBooks to fetch the next one; clearResults sets
     * it to null, which restarts from the first page.
     */
    private var pagingLinks: PagingLinks? = null
    /**
     * Totals from the last response; the sort button compares its total with books.size to tell
     * whether every row is already loaded.
     */
    private var pagingMeta: PagingMeta? = null
    /**
     * Shared query state: the term, order and author or publisher ids are set by onEndReached, the
     * sort button and the filter result before each request.
     */
    private val searchParams = BookSearchParams()
    private lateinit var libraryBookManager: LibraryBookRepository
    lateinit var loader: ProgressHelper
    /**
     * When set, the list acts as a picker and an item click returns the book to the calling
     * activity.
     */
    private var libraryBookIssue: LibraryBookIssue? = null
    private var library: Library? = null
    var paginator: PaginatorFragment? = null
        private set
    /**
     * Book the context menu last acted on; the results for codes 500, 808 and 90 change this
     * object in place.
     */
    private var selectedBook: LibraryBook? = null

    private var libraryMember: LibraryMember? = null
    private var searchFilter: BookSearchFilter? = null
    private val searchTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        // Any text change drops the loaded rows and requests the first page again with the new
        // term.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            clearResults()
            onEndReached()
        }

        override fun afterTextChanged(s: Editable?) {}
    }
    /**
     * Opens the library book editor under request code 94, passing the library and the session
     * membership; a returned book is appended in onActivityResult. library must be non-null when
     * this runs.
     */
    private val addClickListener: View.OnClickListener = View.OnClickListener {
        val bundle = LibraryArgs.companion.createLibraryArguments(library!!)
        bundle.putSerializable("LIBRARY_MY_MEMBERSHIP", LibrarySession.Companion.member)
        CommonActivity.launcher.launchFragmentWithBundleForResult(
            activity,
            LibraryBookEditFragment::class.java,
            bundle,
            94,
            StringIds.addBookTitle,
            true
        )
    }
    /**
     * Receives each page that getBooks loads.
     */
    private var pagingCallback: PagingCallback<LibraryBook> = object : PagingCallback<LibraryBook> {
        override fun onDataPagingResponse(
            aBooks: List<LibraryBook?>?,
            links: PagingLinks?,
            meta: PagingMeta?
        ) {
            try {
                if (aBooks != null) {
                    pagingLinks = links
                    pagingMeta = meta
                    // The new page is appended and then the whole list is re-sorted, so the order
                    // holds across pages and not only within one.
                    books.addAll(aBooks as Collection<LibraryBook>)
                    sortBooks()
                    if (paginator != null) paginator!!.updatePaging(meta)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs after success, null data and caught exceptions alike, as does the error path,
            // so the scroll listener can request again.
            scrollListener.setLoadEnabled(true)
        }

        override fun onError(response: ErrorResponse?) {
            showErrors(this@BookIssueDetailFragment, response, null)
            scrollListener.setLoadEnabled(true)
        }
    }
    private var itemClickListener =
        AdapterView.OnItemClickListener { parent, view, position, id ->
            try {
                val book = parent.getItemAtPosition(position) as LibraryBook
                // In picker mode the activity finishes with RESULT_OK and the library and book as
                // extras keyed by class name; otherwise a BookRequestHostFragment opens for the
                // book.
                libraryBookIssue?.let {

                    // Return the picked book to the caller
                    val intent = Intent()
                    intent.putExtra(Library::class.java.name, library)
                    intent.putExtra(LibraryBook::class.java.name, book)

                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                } ?: run {
                    val bundle = Bundle()
                    bundle.putSerializable(Library::class.java.name, library)
                    bundle.putSerializable(LibraryBook::class.java.name, book)
                    CommonActivity.launcher.launchFragment(
                        activity,
                        BookRequestHostFragment::class.java,
                        bundle,
                        0, true
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // info.position is the row that was long-pressed; if the lookup throws, selectedBook keeps
        // its earlier value and the bundle is still built from it.
        val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val selectedIndex = info.position
        val bundle = Bundle()
        try {
            selectedBook = adapter?.getItem(selectedIndex)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        bundle.putSerializable(LibraryBook::class.java.name, selectedBook)
        bundle.putSerializable(Library::class.java.name, library)
        bundle.putSerializable(LibraryMember::class.java.name, libraryMember)
        // The membership goes under both the class-name key and LIBRARY_MY_MEMBERSHIP, so a
        // launched screen can read either key.
        bundle.putSerializable("LIBRARY_MY_MEMBERSHIP", libraryMember)
        // Request codes 97, 808 and 90 come back to onActivityResult; only 808 and 90 have cases
        // there, so a 97 result returns without re-sorting.
        if (item.itemId == StringIds.requestBook) {
            CommonActivity.launcher.launchFragmentWithBundleForResult(
                requireActivity(),
                BookRequestFragment::class.java,
                bundle,
                97,
                StringIds.requestBook, true
            )
        } else if (item.itemId == StringIds.editLibraryBook) {
            CommonActivity.launcher.launchFragmentWithBundleForResult(
                requireActivity(),
                LibraryBookEditFragment::class.java,
                bundle,
                808,
                StringIds.editTitle, true
            )
        } else if (item.itemId == StringIds.editBook) {
            bundle.putSerializable(Book::class.java.name, selectedBook?.book)
            CommonActivity.launcher.launchFragmentWithBundleForResult(
                requireActivity(),
                BookEditFragment::class.java,
                bundle,
                90,
                StringIds.editTitle, true
            )
        } else if (item.itemId == StringIds.removeBook) {
            // The row leaves the adapter only after the repository reports success; on error the
            // list stays as it is and the errors are shown.
            libraryBookManager.deleteBook(selectedBook, object : DataCallback<String?> {
                override fun onDataResponse(t: String?, message: String?) {
                    adapter?.remove(selectedBook)
                    adapter?.notifyDataSetChanged()
                    if (message != null) showToast(
                        this@BookIssueDetailFragment,
                        message,
                        true
                    )
                }

                override fun onError(response: ErrorResponse?) {
                    showErrors(this@BookIssueDetailFragment, response, null)
                }
            })
        }
        return super.onContextItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Search filter chosen
                92 -> {
                    // Only the first selected author and the first selected publisher reach the
                    // search; an empty selection sets that id to null, which drops the filter. The
                    // list then reloads from the first page.
                    searchFilter =
                        data?.getSerializableExtra("SEARCH_FILTER") as BookSearchFilter
                    searchParams.author_id = searchFilter?.selectedAuthors?.firstOrNull()?.id
                    searchParams.publisher_id = searchFilter?.selectedPublishers?.firstOrNull()?.id
                    clearResults()
                    onEndReached()
                    return
                }

                // Library book added
                94 -> {
                    val aBook =
                        data?.getSerializableExtra(LibraryBook::class.java.name) as? LibraryBook
                    if (aBook == null) return
                    // The book is appended locally instead of reloaded; the sortBooks call after
                    // the when places it by book_code.
                    books.add(aBook)
                }

                500 -> {
                    // Only clears book_issue_id on the selected book; the shared list is then
                    // re-sorted and redrawn.
                    selectedBook?.book_issue_id = null
                }

                // Library book edited: copy every field onto the selected one
                808 -> {
                    val libBook =
                        data?.getSerializableExtra(LibraryBook::class.java.name) as? LibraryBook
                            ?: return
                    // Copying onto the existing object instead of replacing it keeps the same
                    // instance in books, so the adapter shows the new values once sortBooks
                    // notifies it.
                    if (selectedBook != null) {
                        try {
                            val fieldList = ArrayList<Field>()
                            var tmpClass: Class<in Any>? = libBook.javaClass as Class<in Any>
                            // Collects the declared fields of the returned object's class and then
                            // each superclass in turn, e.g. LibraryBook, its superclass and so on
                            // up to Object, whose superclass is null and ends the loop.
                            while (tmpClass != null) {
                                try {
                                    Collections.addAll(fieldList, *tmpClass.declaredFields)
                                    tmpClass = tmpClass.superclass as Class<in Any>?
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    break
                                }
                            }
                            for (field in fieldList) {
                                try {
                                    // isAccessible lets private fields be read and written; a
                                    // field that still throws IllegalAccessException is skipped
                                    // and the remaining fields are copied.
                                    field.isAccessible = true
                                    field[selectedBook!!] = field[libBook]
                                } catch (e: IllegalAccessException) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // Book edited: copy every field onto the selected book's book
                90 -> {
                    val book =
                        data?.getSerializableExtra(Book::class.java.name) as? Book
                    if (book == null) return
                    // The edited Book is copied into the nested book of selectedBook, so nothing
                    // changes when no book was selected or it has no book.
                    val targetBook = selectedBook?.book
                    if (targetBook != null) {
                        try {
                            val fieldList = ArrayList<Field>()
                            var tmpClass: Class<in Any>? = book.javaClass as Class<in Any>
                            while (tmpClass != null) {
                                try {
                                    Collections.addAll(fieldList, *tmpClass.declaredFields)
                                    tmpClass = tmpClass.superclass as Class<in Any>?
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    break
                                }
                            }
                            for (field in fieldList) {
                                try {
                                    field.isAccessible = true
                                    field[targetBook] = field[book]
                                } catch (e: IllegalAccessException) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                else -> return
            }
            // Reached only for 94, 500, 808 and 90; every other branch returns before this point.
            sortBooks()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Fragment arguments take priority; the activity's intent extras are used only when the
        // fragment has no arguments.
        var bundle = arguments
        if (bundle == null) {
            bundle = activity?.intent?.extras
        }

        // Library
        library = bundle?.getSerializable(Library::class.java.name) as? Library
        // A library stored in LibrarySession replaces the one from the bundle.
        if (LibrarySession.Companion.library != null) library = LibrarySession.Companion.library
        libraryMember = bundle?.getSerializable("LIBRARY_MY_MEMBERSHIP") as? LibraryMember

        // Membership falls back to the session's, and the next line fills an empty session
        // membership from this one, so both match whenever either was set.
        libraryMember = if (libraryMember == null) LibrarySession.Companion.member else libraryMember

        LibrarySession.Companion.member = if (LibrarySession.Companion.member == null) libraryMember else LibrarySession.Companion.member

        libraryBookIssue =
            bundle?.getSerializable(LibraryBookIssue::class.java.name) as? LibraryBookIssue
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The repository is created before the view exists; onEndReached and the remove action
        // both depend on it being initialised.
        libraryBookManager = LibraryBookRepository(activity)
        return inflater.inflate(LayoutIds.fragmentLibraryBooks, container, false)
    }

    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A long press on the list opens the menu built in onCreateContextMenu.
        registerForContextMenu(requireView().findViewById<View>(ResourceIds.booksList))
        paginator =
            childFragmentManager.findFragmentById(ResourceIds.paginatorContainer) as? PaginatorFragment
        // Hidden at the start; the same view is passed to getBooks with each load.
        requireView().findViewById<View>(ResourceIds.progressBar).visibility = View.GONE
        loader = ProgressHelper(requireActivity())

        // Events Handlers
        requireView().findViewById<View>(ResourceIds.sortOrderButton)
            .setOnClickListener {
                // order_type stays null until the first onEndReached, so before any load the
                // button does not flip the order.
                if (searchParams.order_type != null) {
                    searchParams.order_type = if (searchParams.order_type == OrderType.ASC) {
                        (requireView().findViewById<View>(ResourceIds.sortOrderButton) as ImageButton).setImageResource(
                            DrawableIds.sortDescIcon
                        )
                        OrderType.DESC
                    } else {
                        (requireView().findViewById<View>(ResourceIds.sortOrderButton) as ImageButton).setImageResource(
                            DrawableIds.sortAscIcon
                        )
                        OrderType.ASC
                    }
                }
                // If every row is loaded, the order changes locally; otherwise the list reloads
                // from page one, since the server's order decides which rows arrive first.
                // Example: total 40 with 40 loaded sorts in place, while total 40 with 20 loaded
                // clears and refetches.
                if (pagingMeta != null && pagingMeta!!.total.toInt() == books.size) sortBooks() else {
                    clearResults()
                    onEndReached()
                }
            }
        requireView().findViewById<View>(ResourceIds.addBookButton)
            .setOnClickListener { v: View? ->
                selectedBook = null
                addClickListener.onClick(null)
            }
        // With no session membership the add button is hidden; otherwise the permission check
        // receives the button view.
        val permitted = if (LibrarySession.Companion.member == null) null else LibrarySession.Companion.checkLibraryPermission(
            library,
            AccessPermission.library_book_add,
            requireView().findViewById(ResourceIds.addBookButton)
        )
        if (permitted == null) requireView().findViewById<View>(ResourceIds.addBookButton).visibility =
            View.GONE
        // The adapter wraps the same books list that paging, sorting and results change, so
        // notifyDataSetChanged is enough to redraw it.
        adapter = LibraryBookListViewAdapter(requireActivity(), LayoutIds.libraryBookItem, books)
        (requireView().findViewById<View>(ResourceIds.booksList) as ListView).adapter = adapter
        (requireView().findViewById<View>(ResourceIds.booksList) as ListView).setOnScrollListener(
            scrollListener
        )
        (requireView().findViewById<View>(ResourceIds.booksList) as ListView).onItemClickListener =
            itemClickListener
        val editText =
            requireView().findViewById<View>(ResourceIds.searchText) as AutoCompleteTextView?
        editText?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || event != null
                && event.action == KeyEvent.ACTION_DOWN
                && event.keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                // Search, Done or Enter reloads from the first page with the current text and
                // consumes the event; Shift+Enter is not consumed and passes on.
                if (event == null || !event.isShiftPressed) {
                    // the user is done typing.
                    searchTextWatcher.onTextChanged("", 0, 0, 0)
                    return@setOnEditorActionListener true // consume.
                }
            }
            false // pass on to other listeners.
        }
        runIfNull(libraryBookIssue) {
            onEndReached()
        }

    }

    override fun onEndReached() {
        // Defaults applied before the first request: ascending order by book_code.
        if (searchParams.order_type == null) searchParams.order_type = OrderType.ASC
        if (searchParams.order_by.isNullOrEmpty()) searchParams.order_by = "book_code"
        // The term is read from the search box on every call, so each following page uses the same
        // term unless the text changed.
        searchParams.term =
            requireView().findViewById<AutoCompleteTextView>(ResourceIds.searchText).text.toString()
                .trim()
        // pagingLinks selects which page to fetch; the progress bar view goes along with the
        // request.
        libraryBookManager.getBooks(
            library, searchParams, pagingLinks, pagingCallback,
            requireView().findViewById(
                ResourceIds.progressBar
            )
        )
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        if (v.id == ResourceIds.booksList) {
            // Items appear only when there is a session membership and the matching library
            // permission; Edit book also needs stored user prefs with a user and the general
            // book_edit permission.
            if (LibrarySession.Companion.member != null) {
                if (LibrarySession.Companion.checkLibraryPermission(
                        library,
                        AccessPermission.library_book_request_create, null
                    )
                ) menu.add(0, StringIds.requestBook, 0, StringIds.requestBook)
                if (LibrarySession.Companion.checkLibraryPermission(
                        library,
                        AccessPermission.library_book_edit, null
                    )
                ) menu.add(0, StringIds.editLibraryBook, 0, StringIds.editLibraryBook)
                val prefs = UserPrefs.get(requireActivity())
                if (prefs != null && prefs.user != null && LibrarySession.Companion.checkPermission(
                        AccessPermission.book_edit, null
                    )
                ) menu.add(0, StringIds.editBook, 0, StringIds.editBook)
                if (LibrarySession.Companion.checkLibraryPermission(
                        library,
                        AccessPermission.library_book_trash, null
                    )
                ) menu.add(0, StringIds.removeBook, 0, StringIds.removeBook)
            }
        }
    }

    /**
     * Must come before onEndReached when the query or order changes, because a non-null
     * pagingLinks would fetch the next page and append it to stale rows.
     */
    fun clearResults() {
        books.clear()
        adapter?.notifyDataSetChanged()
        pagingLinks = null
        pagingMeta = null
    }

    /**
     * Sorts the whole loaded list; with zero or one book the sort is skipped but the list is still
     * redrawn. Any order other than ASC, including null, sorts descending.
     */
    private fun sortBooks() {
        if (searchParams.order_type == OrderType.ASC) {
            if (books.size > 1) books.sortWith(BookCodeAscComparator())
        } else if (books.size > 1) books.sortWith(BookCodeDescComparator())
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Backing list shared with the adapter; it is declared last but still initialised with the
     * other properties when the fragment is constructed.
     */
    private val books = ArrayList<LibraryBook>()

    internal class BookCodeAscComparator : Comparator<LibraryBook> {
        override fun compare(lhs: LibraryBook, rhs: LibraryBook): Int {
            // Codes are compared as Long values, e.g. 9 before 10; compareValues puts a null code
            // before any number.
            return compareValues(lhs.book_code?.toLong(), rhs.book_code?.toLong())
        }
    }

    internal class BookCodeDescComparator : Comparator<LibraryBook> {
        override fun compare(lhs: LibraryBook, rhs: LibraryBook): Int {
            // The arguments are swapped relative to the ascending comparator, so null codes end up
            // last here.
            return compareValues(rhs.book_code?.toLong(), lhs.book_code?.toLong())
        }
    }

    companion object Factory {
        /**
         * Only the library goes into the arguments and no LibraryBookIssue, so a fragment made
         * here opens a request screen on click instead of returning the picked book.
         */
        fun newInstance(library: Library?): BookIssueDetailFragment {
            val fragment = BookIssueDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable(Library::class.java.name, library)
            fragment.arguments = bundle
            return fragment
        }
    }
}
