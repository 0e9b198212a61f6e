/*
 * Shows a library's book issues in a paged list that the user can filter by status, date range and
 * keyword, and sort in either order. Every filter change runs clearIssues and then onEndReached.
 * onEndReached writes the current filters into searchParams and asks LibraryBookIssueRepository
 * for the page after pagingLinks. The answer goes through a wrapper that checks requestGeneration,
 * then into pagingCallback, which appends rows and turns the filter controls back on. Context menu
 * items and row clicks open the detail, collect and member screens, and a successful collect
 * removes that row.
 */
package com.zalberio.aflibrary.library.book

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.RadioButton
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.models.OrderType
import com.zalberio.afcommonlibrary.util.ProgressHelper
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.auth.models.AccessPermission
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
import com.zalberio.aflibrary.session.LibrarySession
import com.zalberio.aflibrary.utils.fragments.DateRangeTypeFragment
import com.zalberio.aflibrary.utils.listviewpaginating.PaginatorFragment
import com.zalberio.aflibrary.utils.listviewpaginating.PagingScrollListener

import kotlinx.android.synthetic.main.fragment_library_book_issues.*

import kotlin.comparisons.compareValues

class LibraryBookIssuesFragment : Fragment(), PagingScrollListener.PagingSearchListener,
    DateRangeTypeFragment.DateRangeListener {

    /**
     * Holds the whole query state for every request; the filter, order, date and keyword handlers
     * change it in place rather than replacing it.
     */
    private val searchParams = LibraryBookIssueSearchParams()
    private val paginationListener = PagingScrollListener(this)

    /**
     * The adapter is built on this same list, so it must be changed in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private val issues = arrayListOf<LibraryBookIssue>()
    private var paginator: PaginatorFragment? = null
    /**
     * Null means the next request starts at the first page; each response sets it and clearIssues
     * resets it.
     */
    private var pagingLinks: PagingLinks? = null
    /**
     * Meta from the most recent response, kept even when that response has no rows; onOrderClick
     * compares its total with the number of rows loaded.
     */
    private var pagingMeta: PagingMeta? = null

    private var adapter: LibraryBookIssuedListAdapter? = null
    lateinit var loadingHelper: ProgressHelper
    private var pendingPosition: Int? = null
    /**
     * Raised by clearIssues so that replies to requests sent before a reset are dropped, e.g. a
     * request sent at 3 whose reply arrives after a filter change has made it 4 is ignored.
     */
    private var requestGeneration = 0


    private var library: Library? = null


    private var selectedIssue: LibraryBookIssue? = null

    private var onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> onItemClick(parent, view, position, id) }

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_library_book_issues, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        val args = LibraryArgs.companion.getLibraryArguments(this)
        library = args.getSerializable(Library::class.java.name) as? Library

        pendingPosition = args.getInt(CommonActivity.intentRequestCodeKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerForContextMenu(issueList)

        paginator = childFragmentManager.findFragmentById(R.id.paginatorFragment) as? PaginatorFragment

        // Checks the radio button that matches the current flags; "== true" treats null as unset,
        // so fresh params check "all", and reading wins if both flags are true.
        val group = if(searchParams.is_reading == true)
            readingIssueFilterRadio
        else if(searchParams.is_collected == true)
            collectedIssueFilterRadio
        else
            allIssueFilterRadio

        group.isChecked = true

        allIssueFilterRadio.setOnClickListener { onAllFilterClick(it) }
        readingIssueFilterRadio.setOnClickListener { onReadingFilterClick(it) }
        collectedIssueFilterRadio.setOnClickListener { onCollectedFilterClick(it) }

        orderButton.setOnClickListener { onOrderClick(it) }

        // ProgressHelper needs the host activity, so this throws if the fragment is not attached.
        loadingHelper = activity?.let { ProgressHelper(it) }!!

        adapter = LibraryBookIssuedListAdapter(requireContext(), issues, true, true)
        issueList.adapter = adapter

        issueList.onItemClickListener = onItemClickListener

        issueList.setOnScrollListener(paginationListener)

        val keywordView = keywordText
        keywordView?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event -> onEditorAction(v, actionId, event) })


        // The cast fails if the layout lacks a DateRangeTypeFragment; this method starts no load
        // itself, because loading is driven through onDateRangeSelected and the scroll listener.
        val dateRangeFragment = childFragmentManager.findFragmentById(R.id.dateRangeTypeFragment) as DateRangeTypeFragment
        dateRangeFragment.apply {
            setDefaultType(DateRangeType.Today)
            setListener(this@LibraryBookIssuesFragment)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning false leaves every menu item for the activity or other fragments to handle.
        return false
    }

    /**
     * A null range clears both date bounds; otherwise dates are sent as yyyy-MM-dd and the list
     * restarts from the first page.
     */
    override fun onDateRangeSelected(range: DateRange?, type: DateRangeType?) {
        clearIssues()
        searchParams.from_date = range?.getFromDate("yyyy-MM-dd")
        searchParams.to_date = range?.getToDate("yyyy-MM-dd")

        onEndReached()
    }

    /**
     * Called by PagingScrollListener for the next page and by every reset path; it defaults the
     * order to ascending and sorts on collected_at only under the collected filter.
     */
    override fun onEndReached() {
        if(searchParams.order_type == null)
            searchParams.order_type = OrderType.ASC

        searchParams.order_by = if(searchParams.is_collected == true) "collected_at" else "issued_at"

        setFilterEnabled(false)

        val library = library ?: return

        searchParams.term = keywordText.text.toString()
        // Captures the generation at send time so that a reply arriving after a reset can be told
        // apart from a current one.
        val generation = requestGeneration
        val callback = object : PagingCallback<LibraryBookIssue> {
            override fun onDataPagingResponse(result: List<LibraryBookIssue>?, links: PagingLinks?, meta: PagingMeta?) {
                if (generation == requestGeneration) pagingCallback.onDataPagingResponse(result, links, meta)
            }

            override fun onError(error: ErrorResponse?) {
                if (generation == requestGeneration) pagingCallback.onError(error)
            }
        }
        // With pagingLinks null the repository is asked for the first page; otherwise it follows
        // the stored links.
        LibraryBookIssueRepository(activity).searchBookIssues(library.id, searchParams, pagingLinks, callback, progressBar)
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        when (v.id) {
            R.id.issueList -> {

                // The collect item appears only with a signed-in member who holds the collect
                // permission. Item ids reuse string resource ids, so the same constants match in
                // onContextItemSelected.
                if(LibrarySession.Companion.member != null && LibrarySession.Companion.checkLibraryPermission(library, AccessPermission.library_book_collect, null)) {
                    with(menu) {
                        add(Menu.NONE, R.string.collect_issue_item, Menu.NONE, R.string.collect_issue_item)
                    }
                }
                menu.add(Menu.NONE, R.string.detail_issue_item, Menu.NONE, R.string.detail_issue_item)
                menu.add(Menu.NONE, R.string.open_member_item, Menu.NONE, R.string.open_member_item)
            }
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // The position is the long-pressed row; the issue is stored so that onActivityResult can
        // remove it after a collect.
        val menuInfo = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val pos = menuInfo.position
        selectedIssue = adapter!!.getItem(pos)
        when (item.itemId) {
            R.string.collect_issue_item -> {
                val bundle = Bundle()
                bundle.putSerializable(Library::class.java.name, library)
                bundle.putSerializable(LibraryBook::class.java.name, selectedIssue?.library_book)
                bundle.putSerializable(LibraryBookIssue::class.java.name, selectedIssue)

                // Request code 501 is the one onActivityResult checks to drop the collected row.
                CommonActivity.launcher.launch(requireActivity(), LibraryBookIssueFragment::class.java, bundle, 501, R.string.collect_issue, true)
            }
            R.string.detail_issue_item -> {
                selectedIssue?.let { openIssueDetail(it) }
            }
            R.string.open_member_item -> {
                val bundle = Bundle()
                bundle.putSerializable(Library::class.java.name, library)
                bundle.putSerializable(LibraryMember::class.java.name, selectedIssue?.library_member)

                CommonActivity.launchFragment(activity, LibraryMemberTabsFragment::class.java, bundle, 0, true)
            }
        }

        // Delegates to super whichever item was chosen, so the result does not show whether it was
        // handled here.
        return super.onContextItemSelected(item)
    }

    /**
     * The three radio handlers set both flags explicitly so that exactly one status filter
     * applies, then reload from the first page.
     */
    private fun onAllFilterClick(view: View) {
        searchParams.is_reading = false
        searchParams.is_collected = false

        reload()
    }

    private fun onReadingFilterClick(view: View) {
        searchParams.is_reading = true
        searchParams.is_collected = false
        reload()
    }

    private fun onCollectedFilterClick(view: View) {
        searchParams.is_collected = true
        searchParams.is_reading = false
        reload()
    }

    /**
     * The order toggles only once order_type is set, which onEndReached does on the first request,
     * and the icon shows the new order.
     */
    private fun onOrderClick(view: View) {
        if(searchParams.order_type != null) {
            var orderType = OrderType.ASC
            if(searchParams.order_type == OrderType.ASC) {
                orderType = OrderType.DESC
                orderButton.setImageResource(R.drawable.ic_sort_desc)
            } else
                orderButton.setImageResource(R.drawable.ic_sort_asc)

            searchParams.order_type = orderType
        }

        // All results are already loaded, so a local sort is enough
        if(pagingMeta != null && pagingMeta?.total?.toInt() == issues.size) {
            sortIssues()
        } else {
            clearIssues()
            onEndReached()
        }
    }

    /**
     * Order matters: clearing first bumps the generation and resets the links, so the request that
     * follows fetches page one under the new filters.
     */
    private fun reload() {
        clearIssues()
        onEndReached()
    }

    /**
     * A failed cast of the clicked item is caught and only logged.
     */
    private fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        try {
            val issue = parent.getItemAtPosition(position) as LibraryBookIssue
            openIssueDetail(issue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openIssueDetail(issue: LibraryBookIssue) {
        val bundle = Bundle()
        bundle.putSerializable(LibraryBookIssue::class.java.name, issue)
        bundle.putSerializable(LibraryBook::class.java.name, issue.library_book)
        bundle.putSerializable(Library::class.java.name, library)

        CommonActivity.launchFragment(activity, LibraryBookDetailFragment::class.java, bundle, 0, true)
    }

    /**
     * Also hides the paginator until the next response updates it again.
     */
    fun clearIssues() {
        requestGeneration++
        issues.clear()
        adapter?.notifyDataSetChanged()
        pagingLinks = null
        paginator?.hide()
    }

    /**
     * Receives only replies from the current generation. Rows and links change only when the
     * result is non-null, but meta is always stored. Loading and filters are turned back on for
     * success and error alike.
     */
    private val pagingCallback = object : PagingCallback<LibraryBookIssue> {
        override fun onDataPagingResponse(result: List<LibraryBookIssue>?, links: PagingLinks?, meta: PagingMeta?) {
            pagingMeta = meta
            result?.let {
                try{
                    paginator?.updatePaging(meta)
                    pagingLinks = links
                    issues.addAll(it)
                    adapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            paginationListener.setLoadEnabled(true)
            setFilterEnabled(true)
        }

        override fun onError(error: ErrorResponse?) {

            paginationListener.setLoadEnabled(true)
            setFilterEnabled(true)
            this@LibraryBookIssuesFragment.showErrors(error)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Removal uses equals on LibraryBookIssue, so after a successful collect the row that was
        // long-pressed leaves the list without a reload.
        if(resultCode == Activity.RESULT_OK && requestCode == 501) {
            selectedIssue?.let {
                issues.remove(it)
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Search, Done or an Enter key-down reloads with the typed keyword; Shift+Enter is left to
     * other listeners.
     */
    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                event != null &&
                event.action == KeyEvent.ACTION_DOWN &&
                event.keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event == null || !event.isShiftPressed) {
                reload()

                return true // consume.
            }
        }
        return false // pass on to other listeners.
    }

    /**
     * Local sorting always uses issued_at, whatever column the server sorted on.
     */
    private fun sortIssues() {
        if(searchParams.order_type == OrderType.ASC) {
            issues.sortWith(IssuedAtAscComparator())
        } else {
            issues.sortWith(IssuedAtDescComparator())
        }
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Every child of issueFilterGroup is cast to RadioButton, so any other child type throws here.
     */
    private fun setFilterEnabled(enabled: Boolean) {
        val rg = issueFilterGroup
        val count = rg.childCount
        if (count > 0) {
            for (i in 0 until count) {
                val rb = issueFilterGroup.getChildAt(i) as RadioButton
                rb.isEnabled = enabled
            }
        }
        orderButton.isEnabled = enabled
    }

    /**
     * compareValues puts a null issued_at first in ascending order.
     */
    private class IssuedAtAscComparator : Comparator<LibraryBookIssue> {
        override fun compare(left: LibraryBookIssue, right: LibraryBookIssue): Int = compareValues(left.issued_at, right.issued_at)
    }

    /**
     * The swapped arguments reverse the order, so a null issued_at comes last.
     */
    private class IssuedAtDescComparator : Comparator<LibraryBookIssue> {
        override fun compare(left: LibraryBookIssue, right: LibraryBookIssue): Int = compareValues(right.issued_at, left.issued_at)
    }
}
