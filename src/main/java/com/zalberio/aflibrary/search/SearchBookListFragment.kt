/*
 * Shows book search results in a list that grows page by page. setSearchParams copies the
 * requested parameters into the fragment's own BookSearchParams object and calls loadBooks, which
 * passes them with the stored paging links to BookService; the callback then appends the returned
 * books, stores the new links and re-enables the scroll listener. Reaching the list's end, the
 * search button, the keyboard action and filter results all feed that same path, the last three
 * after clearing the list and links. Results from screens launched with request codes 92, 94 and
 * 96 come back through onActivityResult, which applies a filter, adds a created book or removes an
 * edited one.
 */
package com.zalberio.aflibrary.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.extensions.hideKeyboard
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.models.SearchableParams
import com.zalberio.afcommonlibrary.models.UserPrefs
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.LayoutIds
import com.zalberio.aflibrary.StringIds
import com.zalberio.aflibrary.MenuLayouts
import com.zalberio.aflibrary.auth.models.AccessPermission
import com.zalberio.aflibrary.book.BookDetailFragment
import com.zalberio.aflibrary.book.BookEditFragment
import com.zalberio.aflibrary.book.SearchFilterFragment
import com.zalberio.aflibrary.book.models.BookSearchFilter
import com.zalberio.aflibrary.book.remote.BookService
import com.zalberio.aflibrary.book.adapters.BookListAdapter
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.models.Book
import com.zalberio.aflibrary.search.models.BookSearchParams
import com.zalberio.aflibrary.session.LibrarySession
import com.zalberio.aflibrary.utils.listviewpaginating.PaginatorFragment
import com.zalberio.aflibrary.utils.listviewpaginating.PagingScrollListener
import java.lang.reflect.Field
import java.util.ArrayList
import java.util.Collections

class SearchBookListFragment : SearchFragment(), PagingScrollListener.PagingSearchListener {

    /**
     * Links from the most recent response. loadBooks hands them to the service, null means loading
     * starts without any, and onEndReached loads nothing while this is null.
     */
    private var pagingLinks: PagingLinks? = null
    private val books: MutableList<Book> = mutableListOf()
    /**
     * The one params object the fragment keeps. Other params are copied into it field by field
     * rather than replacing it, and loadBooks casts it to BookSearchParams.
     */
    private var searchParams: SearchableParams = BookSearchParams()
    /**
     * Passed to the filter screen on each launch; null until that screen first returns a result.
     */
    private var searchFilter: BookSearchFilter? = null
    var paginatorFragment: PaginatorFragment? = null
        private set
    private var adapter: BookListAdapter? = null
    /**
     * Calls back onEndReached; its loading is switched back on after every response or error.
     */
    private var scrollListener: PagingScrollListener = PagingScrollListener(this)
    private var showInnerSearch: Boolean = false
    /**
     * Only decides whether the filter menu is inflated; null counts as false there.
     */
    private var canFilter: Boolean? = true
    private var paginatingEnabled = false

    companion object {
        /**
         * The keys written here must match the ones onCreate reads. The defaults give a filterable
         * list with the inner search and paginator hidden.
         */
        fun newInstance(searchParams: BookSearchParams, canFilter: Boolean = true,
                        showInnerSearch: Boolean = false, paginatingEnabled: Boolean = false): SearchBookListFragment {
            val fragment = SearchBookListFragment()
            val args = Bundle()
            args.putSerializable("ARG_SEARCH_PARAMS", searchParams)
            args.putBoolean("ARG_CAN_FILTER", canFilter)
            args.putBoolean("ARG_show_Inner_Search", showInnerSearch)
            args.putBoolean("ENABLED_PAGINATING", paginatingEnabled)
            fragment.arguments = args
            return fragment
        }
    }

    private val callback = object : PagingCallback<Book> {

        // A null data list leaves books, adapter and paginator untouched, but the stored links are
        // still replaced by whatever came back.
        override fun onDataPagingResponse(data: List<Book>?, paging_links: PagingLinks?, paging_meta: PagingMeta?) {
            setPagingLinks(paging_links)
            if (data != null) {
                books.addAll(data as List<Book>)
                adapter?.notifyDataSetChanged()
                paginatorFragment?.updatePaging(paging_meta)
            }
            // Runs whether or not data arrived, so scrolling can ask for more after any response.
            scrollListener.setLoadEnabled(true)
        }

        override fun onError(error: ErrorResponse?) {
            showErrors(error)
            scrollListener.setLoadEnabled(true)
        }
    }

    private fun loadBooks () {
        val service = BookService(context)
        // The progress bar comes from the current view, or is null when the view is gone.
        service.searchBooks(searchParams as BookSearchParams, pagingLinks, callback, view?.findViewById<ProgressBar>(ResourceIds.progressBar))
    }

    /**
     * Empties the list and drops the links so the next loadBooks starts over; it does not load
     * anything itself.
     */
    override fun reloadResults(){
        this.books.clear()
        adapter?.notifyDataSetChanged()
        setPagingLinks(null)
    }


    public fun setPagingLinks (links: PagingLinks?) {
        this.pagingLinks = links
    }

    fun getPagingLinks(): PagingLinks? {
        return pagingLinks
    }

    fun getCurrentSearchParams(): SearchableParams {
        return searchParams
    }

    override fun getSearchParams(): SearchableParams {
        return searchParams
    }

    /**
     * Copies the given params into the held object instead of keeping the reference, then starts a
     * load. When it is handed getSearchParams() itself, as onEndReached and onSearchButtonClick
     * do, the copy changes nothing and only the load happens.
     */
    override fun setSearchParams(searchParams: SearchableParams) {
        copyFields(getSearchParams(), searchParams as BookSearchParams)
        loadBooks()
    }

    // Copies every declared field of the source's class hierarchy onto the target.
    private fun copyFields(target: Any, source: Any) {
        try {
            // Walks from the source's class up to Object, gathering each level's declared fields,
            // so inherited private fields are copied too.
            var type: Class<*>? = source.javaClass
            val fields = ArrayList<Field>()
            while (type != null) {
                try {
                    Collections.addAll(fields, *type.declaredFields)
                    type = type.superclass
                } catch (e: Exception) {
                    e.printStackTrace()
                    break
                }
            }
            // An IllegalAccessException skips only that field; any other exception reaches the
            // outer catch and ends the copy, keeping the fields already set.
            for (field in fields) {
                try {
                    field.isAccessible = true
                    field.set(target, field.get(source))
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        activity?.setTitle(StringIds.searchBooksTitle)
        val args = LibraryArgs.companion.getLibraryArguments(this)
        // This page number later decides in handleItemClick whether a tap opens details or returns
        // the book.
        setPage(args.getInt(CommonActivity.pageKey))
        val filter = args.getSerializable("ARG_SEARCH_PARAMS") as? BookSearchParams
        canFilter = args.getBoolean("ARG_CAN_FILTER", true)
        showInnerSearch = args.getBoolean("ARG_show_Inner_Search", false)
        paginatingEnabled = args.getBoolean("ENABLED_PAGINATING", false)
        // Without passed params the default BookSearchParams is searched.
        if (filter != null) {
            copyFields(searchParams, filter)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragmentSearchBookList, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (canFilter == true) {
            inflater.inflate(MenuLayouts.filter, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            ResourceIds.actionFilter -> {
                val args = Bundle()
                args.putSerializable("SEARCH_FILTER", searchFilter)
                // Request code 92 is how onActivityResult recognises the filter screen's result.
                CommonActivity.launcher.launch(
                        requireActivity(),
                        SearchFilterFragment::class.java,
                        args,
                        92,
                        0,
                        true
                )
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerForContextMenu(requireView().findViewById(ResourceIds.bookList))

        // Starts hidden; loadBooks hands this bar to the service on each request.
        requireView().findViewById<ProgressBar>(ResourceIds.progressBar)?.visibility = View.GONE

        paginatorFragment = childFragmentManager.findFragmentById(ResourceIds.paginator) as? PaginatorFragment
        // The paginator stays in the layout but is shown only when paging was enabled in the
        // arguments.
        paginatorFragment?.view?.visibility = if (paginatingEnabled) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(ResourceIds.innerSearchLayout).visibility = if (showInnerSearch) View.VISIBLE else View.GONE
        val searcButton = requireView().findViewById<ImageButton>(ResourceIds.searchButton)
        searcButton?.setOnClickListener { v: View -> onSearchButtonClick(v) }

        requireContext()?.let {
            adapter = BookListAdapter(it, books)
            requireView().findViewById<ListView>(ResourceIds.bookList)?.adapter = adapter
            requireView().findViewById<ListView>(ResourceIds.bookList)?.onItemClickListener = itemClickListener
            requireView().findViewById<ListView>(ResourceIds.bookList)?.setOnScrollListener(scrollListener)
        }
        requireView().findViewById<FloatingActionButton>(ResourceIds.addBookButton).setOnClickListener(createClickListener)
        LibrarySession.Companion!!.checkPermission(AccessPermission.book_create, requireView().findViewById(ResourceIds.addBookButton))

        requireView().findViewById<TextInputEditText>(ResourceIds.searchInput)?.setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? -> onEditorAction(v, actionId, event)  }

        // Triggers the first load only after the adapter and listeners are in place, so the first
        // page lands in the bound list.
        setSearchParams(searchParams)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results skip all handling below.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        val book = data?.getSerializableExtra(Book::class.java.name) as? Book
        when (requestCode) {
            92 -> {
                // Only the first selected author and publisher go into the params; with none
                // selected, the ids become null. The list and links are then cleared so results
                // start over under the new filter.
                searchFilter = data?.getSerializableExtra("SEARCH_FILTER") as BookSearchFilter
                (searchParams as BookSearchParams).author_id = searchFilter?.selectedAuthors?.firstOrNull()?.id
                (searchParams as BookSearchParams).publisher_id = searchFilter?.selectedPublishers?.firstOrNull()?.id
                books.clear()
                setPagingLinks(null)
                adapter?.notifyDataSetChanged()
                loadBooks()
            }
            // 94 is the create screen from launchBookCreation and 96 the edit screen from the
            // context menu; each acts only when the result carries a Book.
            94 -> if (book != null) adapter?.addItem(book)
            96 -> if (book != null) adapter?.removeItem(book)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private val createClickListener = View.OnClickListener { v -> launchBookCreation(v) }

    private fun launchBookCreation(view: View) {
        val args = Bundle()
        val book = Book()
        // The new book's title starts as the current search term, so a search for Dune that found
        // nothing opens the editor with the title Dune.
        book.title = getSearchParams().term
        args.putSerializable(Book::class.java.name, book)
        CommonActivity.launcher.launch(this.requireActivity(), BookEditFragment::class.java, args, 94, StringIds.createBookTitle, true)
    }

    private fun onSearchButtonClick(view: View) {
        val searchParams = getSearchParams()
        searchParams.term = this.view?.findViewById<TextInputEditText>(ResourceIds.searchInput)?.text.toString()
        // Clearing before loading makes the request start without paging links, so the results
        // replace the list rather than extend it.
        reloadResults()
        setSearchParams(searchParams)
    }

    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // && binds tighter than ||, so this reads as search, done, or Enter key-down, and Shift
        // not held. Enter with Shift held returns false and is left to the view, while
        // IME_ACTION_DONE with no key event searches.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event?.action == KeyEvent.ACTION_DOWN
                        && event?.keyCode == KeyEvent.KEYCODE_ENTER)
                && (event == null || !event.isShiftPressed)) {
            // Searches the typed text from the start, as the search button does.
            onSearchButtonClick(view)
            return true
        }
        return false
    }

    private val itemClickListener = AdapterView.OnItemClickListener { adapterView, view, i, l -> handleItemClick(adapterView, view, i, l) }

    private fun handleItemClick(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
        val book = adapterView.getItemAtPosition(i) as Book
        // Page 0 opens the detail screen. Any other page returns the tapped book to the calling
        // activity as RESULT_OK and finishes it.
        if (getPage() == 0) {
            val args = Bundle()
            args.putSerializable(Book::class.java.name, book)
            CommonActivity.launcher.launch(this@SearchBookListFragment.activity, BookDetailFragment::class.java, args, StringIds.bookDetailsTitle, true)
        } else {
            val intent = Intent()
            intent.putExtra(Book::class.java.name, book)
            this@SearchBookListFragment.activity?.setResult(Activity.RESULT_OK, intent)
            this@SearchBookListFragment.activity?.finish()
        }
        hideKeyboard()
    }

    /**
     * Pages further only when something is already loaded and the last response gave links, so an
     * empty first result or null links stops paging.
     */
    override fun onEndReached() {
        if (books.isNotEmpty() && pagingLinks != null) {
            setSearchParams(getSearchParams())
        }
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        when(v.id) {
            ResourceIds.bookList -> {
                // Edit is offered only when a stored user exists and has book_edit permission; the
                // same string id serves as both the item id and its title.
                if (UserPrefs.Companion!!.get(requireContext())?.user != null && LibrarySession.Companion!!.checkPermission(AccessPermission.book_edit, null)) {
                    val edit = StringIds.actionEdit
                    menu.add(Menu.NONE, edit, Menu.NONE, edit)
                }
            }
        }
    }

    /**
     * Without adapter menu info, the edit screen opens with empty args. It returns true for every
     * item, so context selections never reach another handler.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        val args = Bundle()
        val info: AdapterView.AdapterContextMenuInfo? = item.menuInfo as? AdapterView.AdapterContextMenuInfo
        if (info != null) {
            val book: Book = adapter?.getItem(info.position) as Book
            args.putSerializable(Book::class.java.name, book)
        }

        when (item.itemId) {
            StringIds.actionEdit -> {
                CommonActivity.launcher.launch(requireActivity(), BookEditFragment::class.java, args, 96, StringIds.editBookTitle, true)
            }
        }
        return true
    }
}
