/*
 * Lists the issue history of one library book, page by page, filtered by a keyword and a date
 * range. onCreate reads the library, the book and a request code, and onViewCreated wires the list
 * adapter, the scroll paginator, the keyword field and the date range fragment. Each new search
 * calls resetList and then onEndReached, which asks LibraryBookIssueRepository for a page using
 * the stored paging links. pagingCallback appends each page and re-enables loading. Tapping an
 * issue opens the member tabs screen, and a matching OK result drops pendingIssue from the list.
 */
package com.zalberio.aflibrary.library.book

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.util.ProgressHelper
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.adapters.LibraryBookIssuedListAdapter
import com.zalberio.aflibrary.library.insides.models.DateRange
import com.zalberio.aflibrary.library.insides.models.DateRangeType
import com.zalberio.aflibrary.library.members.LibraryBookIssueRepository
import com.zalberio.aflibrary.library.members2.LibraryMemberTabsFragment
import com.zalberio.aflibrary.library.models.LibraryBookIssue
import com.zalberio.aflibrary.library.models.LibraryBookIssueSearchParams
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.models.LibraryBook
import com.zalberio.aflibrary.utils.fragments.DateRangeTypeFragment
import com.zalberio.aflibrary.utils.fragments.DateRangeTypeFragment.DateRangeListener
import com.zalberio.aflibrary.utils.listviewpaginating.PagingScrollListener
import com.zalberio.aflibrary.utils.listviewpaginating.PagingScrollListener.PagingSearchListener

class LibraryBookIssueListFragment : Fragment(),
    PagingSearchListener, DateRangeListener {

    /**
     * Bundle.getInt gives 0 when the key is absent.
     */
    private var requestCode: Int? = null
    private var library: Library? = null
    private var libraryBook: LibraryBook? = null
    private var adapter: LibraryBookIssuedListAdapter? = null
    /**
     * Calls back onEndReached when the list scrolls to its end; loading is turned on again with
     * setLoadEnabled(true) after each response or error.
     */
    private var paginator = PagingScrollListener(this)
    /**
     * Set in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var progressHelper: ProgressHelper
    /**
     * The list given to the adapter; every change to it is followed by notifyDataSetChanged.
     */
    private val issues = ArrayList<LibraryBookIssue>()
    /**
     * Links from the last page response, passed to the next request; resetList clears them
     * together with the list.
     */
    private var pagingLinks: PagingLinks? = null
    /**
     * One object reused for every request, updated in place with the reading flag, dates and term.
     */
    private val searchParams = LibraryBookIssueSearchParams()
    private var pendingIssue: LibraryBookIssue? = null

    companion object {
        /**
         * The arguments are keyed by class name, the same keys onCreate looks up.
         */
        fun newInstance(library: Library?, libraryBook: LibraryBook?): LibraryBookIssueListFragment {
            val fragment = LibraryBookIssueListFragment()
            var bundle = Bundle()
            bundle.putSerializable(Library::class.java.name, library)
            bundle.putSerializable(LibraryBook::class.java.name, libraryBook)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 501 removes the pending issue; other results are
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 501) {
            val issue = pendingIssue
            if (issue != null) {
                issues.remove(issue)
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val args = LibraryArgs.companion.getLibraryArguments(this)
        library =
            args.getSerializable(Library::class.java.name) as? Library
        libraryBook =
            args.getSerializable(LibraryBook::class.java.name) as? LibraryBook
        // A book's history holds its collected issues as well as the open one.
        searchParams.is_reading = false
        requestCode = args.getInt(CommonActivity.intentRequestCodeKey)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_library_book_issues, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning false leaves every menu item to other handlers.
        return false
    }

    /**
     * The list is cleared before the dates change, so no rows from the old range stay; a null
     * range sets both dates to null.
     */
    override fun onDateRangeSelected(range: DateRange?, type: DateRangeType?) {
        resetList()
        searchParams.from_date = range?.getFromDate("yyyy-MM-dd")
        searchParams.to_date = range?.getToDate("yyyy-MM-dd")
        onEndReached()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers the issue list for a context menu.
        registerForContextMenu(view.findViewById<ListView>(R.id.issueList))
        progressHelper = ProgressHelper(activity!!)
        adapter = LibraryBookIssuedListAdapter(requireContext(), issues, false, true)
        view.findViewById<ListView>(R.id.issueList).adapter = adapter
        view.findViewById<ListView>(R.id.issueList).onItemClickListener = onItemClickListener
        view.findViewById<ListView>(R.id.issueList).setOnScrollListener(paginator)
        // Runs a search on the IME search action or on any key-down event; the event is null for
        // plain IME actions, hence the safe call.
        view.findViewById<EditText>(R.id.keywordText).setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.action == KeyEvent.ACTION_DOWN) {
                resetList()
                onEndReached()
                true
            } else false
        }
        // The range's first pick (Lifetime: no dates) loads the first page, without waiting for a scroll.
        (childFragmentManager.findFragmentById(R.id.dateRangeTypeFragment) as DateRangeTypeFragment).apply {
            setDefaultType(DateRangeType.Lifetime)
            setListener(this@LibraryBookIssueListFragment)
        }
    }

    /**
     * A row that is not a LibraryBookIssue fails the cast; the exception is printed and nothing
     * opens.
     */
    private var onItemClickListener = AdapterView.OnItemClickListener { adapterView, _, i, _ ->
        try {
            openIssue(adapterView.getItemAtPosition(i) as LibraryBookIssue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Passes the issue, its library member and the current library to LibraryMemberTabsFragment
     * under class-name keys.
     */
    private fun openIssue(issue: LibraryBookIssue) {
        val bundle = Bundle()
        bundle.putSerializable(LibraryBookIssue::class.java.name, issue)
        bundle.putSerializable(LibraryMember::class.java.name, issue.library_member)
        bundle.putSerializable(Library::class.java.name, library)
        CommonActivity.launcher.launch(activity, LibraryMemberTabsFragment::class.java, bundle, 0, true)

    }

    /**
     * The adapter can be null when this runs before onViewCreated, so the notify call is skipped
     * then.
     */
    fun resetList() {
        issues.clear()
        adapter?.notifyDataSetChanged()
        pagingLinks = null
    }


    /**
     * Without a library no request is made and loading is not turned back on. The term is read
     * from the field on each call, so a scroll load also uses text not yet submitted.
     */
    override fun onEndReached() {
        if (library != null) {
            searchParams.term = view?.findViewById<EditText>(R.id.keywordText)?.text?.toString()
            LibraryBookIssueRepository(activity).getIssuedHistories(
                libraryBook?.id,
                searchParams,
                pagingLinks,
                pagingCallback,
                view?.findViewById<ProgressBar>(R.id.progressBar)
            )
        }
    }

    /**
     * A null result leaves the list and links unchanged, but loading is still turned back on so a
     * later scroll can retry.
     */
    private val pagingCallback =
        object : PagingCallback<LibraryBookIssue> {
            override fun onDataPagingResponse(
                result: List<LibraryBookIssue>?,
                links: PagingLinks?,
                meta: PagingMeta?
            ) {
                result?.let {
                    try {
                        pagingLinks = links
                        issues.addAll(result)
                        adapter?.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                paginator.setLoadEnabled(true)
            }

            override fun onError(error: ErrorResponse?) {
                // Shows the error, then turns loading back on.
                this@LibraryBookIssueListFragment.showErrors(error)
                paginator.setLoadEnabled(true)
            }
        }

}
