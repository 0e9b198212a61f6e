/*
 * Shows a paged, searchable list of book requests for one library, limited to a chosen date range.
 * Each load goes through onEndReached. It fills searchParams with the library id, the search text
 * and the current dates, then passes pagingLinks to LibraryBookRequestService. pageCallback adds
 * each page to the shared requests list behind the adapter and stores the new links for the next
 * page. A date-range change and a search key both clear the list and start from the first page.
 * Long-pressing a row offers issue, reject or trash, depending on the member's permissions. The
 * row pressed is kept in selectedRequest, so a successful issue or reject can remove it.
 */
package com.zalberio.aflibrary.library.book

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.extensions.showToast
import com.zalberio.afcommonlibrary.util.ProgressHelper
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.auth.models.AccessPermission
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.adapters.LibraryBookRequestListAdapter
import com.zalberio.aflibrary.library.insides.models.DateRange
import com.zalberio.aflibrary.library.insides.models.DateRangeType
import com.zalberio.aflibrary.library.members.LibraryBookRequestService
import com.zalberio.aflibrary.library.models.LibraryBookRequest
import com.zalberio.aflibrary.library.models.LibraryBookRequestSearchParams
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.models.LibraryBook
import com.zalberio.aflibrary.session.LibrarySession
import com.zalberio.aflibrary.utils.fragments.DateRangeTypeFragment
import com.zalberio.aflibrary.utils.listviewpaginating.PaginatorFragment
import com.zalberio.aflibrary.utils.listviewpaginating.PagingScrollListener

class LibraryBookRequestsFragment: Fragment(), PagingScrollListener.PagingSearchListener, DateRangeTypeFragment.DateRangeListener {
    /**
     * Null means the next load fetches the first page. Each page response replaces it, and
     * resetList sets it back to null.
     */
    private var pagingLinks: PagingLinks? = null
    private var paginatorFragment: PaginatorFragment? = null
    private var library: Library? = null
    private var adapter: LibraryBookRequestListAdapter? = null
    lateinit var progressHelper: ProgressHelper
    /**
     * Set in onContextItemSelected. It is read later when the issue screen returns and when a
     * reject succeeds.
     */
    private var selectedRequest: LibraryBookRequest?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_library_book_requests_list, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // If the library is missing, onEndReached does nothing and the list stays empty.
        library = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Library::class.java.name) as? Library
    }

    /**
     * Opens the detail screen with the request, its book and the library. Any exception, such as a
     * failed cast, is printed and ignored.
     */
    private val itemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        try {


            val request = parent.getItemAtPosition(position) as LibraryBookRequest
            val libraryBook = request.getLibrary_book();
            val bundle = Bundle()
            bundle.putSerializable(LibraryBookRequest::class.java.name, request)
            bundle.putSerializable(LibraryBook::class.java.name, libraryBook)
            bundle.putSerializable(Library::class.java.name, library)

            CommonActivity.launchFragment(
                activity,
                LibraryBookDetailFragment::class.java, bundle, 0
            )


        }catch (e: Exception){
            e.printStackTrace()
        }


    }

    /**
     * Clearing first makes pagingLinks null, so onEndReached loads page one again.
     */
    private fun refreshList(){
        resetList()
        onEndReached()
    }

    private fun onSearchEditorAction(
        v: TextView?,
        actionId: Int,
        e: KeyEvent?
    ): Boolean {
        // Triggers on the Search or Done action, or on the key-down of Enter. Shift+Enter returns
        // false, so the event is not consumed.
        when {
            (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || e != null && e.action == KeyEvent.ACTION_DOWN && e.keyCode == KeyEvent.KEYCODE_ENTER) -> {
                if (e == null || !e.isShiftPressed) {
                    // the user is done typing.
                    refreshList()
                    return true // consume.
                }
            }
        }
        return false
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, returnIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, returnIntent)
        // 500 is the request code passed when the issue screen is launched below. Only an OK
        // result removes the chosen request from the list that backs the adapter.
        if (resultCode == Activity.RESULT_OK && requestCode == 500) {

            selectedRequest?.let {
                requests.remove(it)
                adapter!!.notifyDataSetChanged()

            }
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // This cast relies on the menu coming from the list view registered in onViewCreated.
        val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val position = info.position
        val bundle = Bundle()

        // Stored before the switch, so the reject callback and onActivityResult can still reach
        // this request later.
        selectedRequest =  adapter!!.getItem(position) as LibraryBookRequest?

        bundle.putSerializable(Library::class.java.name, library)
        bundle.putSerializable(
            LibraryBook::class.java.name,
            selectedRequest?.getLibrary_book()
        )

        bundle.putSerializable(LibraryBookRequest::class.java.name, selectedRequest)
        when (item.itemId) {
            // Item ids are the string resource ids used when the items are added in
            // onCreateContextMenu.
            R.string.issue -> {

                CommonActivity.launchFragmentWithBundleForResult(
                    requireActivity(),
                    LibraryBookNewIssueFragment::class.java,
                    bundle,
                    500, R.string.issue_book,true
                )

            }
            R.string.reject -> {

                // The reject is sent only when both the library id and the request id are
                // non-null; otherwise nothing happens.
                library?.getId()?.let { library_id ->
                    selectedRequest?.getId()?.let {request_id->
                        val libraryBookRequestService = LibraryBookRequestService(activity)

                        libraryBookRequestService.rejectBookRequest(
                            library_id,
                            request_id,
                            object :DataCallback<LibraryBookRequest>{
                                override fun onDataResponse(data: LibraryBookRequest?, message: String?) {
                                    // Removes the row through the adapter, which is built on the
                                    // same requests list, and shows the message from the server.
                                    adapter!!.remove(selectedRequest)
                                    showToast(message, true)
                                }

                                override fun onError(response: ErrorResponse?) {
                                    showErrors(response)
                                }

                            }
                        )
                    }

                }


            }
        }
        return super.onContextItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {



        super.onViewCreated(view, savedInstanceState)


        // Registering the list lets a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(view.findViewById<ListView>(R.id.listView))

        paginatorFragment = childFragmentManager.findFragmentById(R.id.paginatorFragment) as? PaginatorFragment

        // Throws if the fragment is not attached at this point.
        progressHelper = ProgressHelper(activity!!)

        // The adapter is given the requests list, so every change made to that list needs a
        // notifyDataSetChanged call afterwards.
        adapter = LibraryBookRequestListAdapter(
            requireActivity(),
            requests,
            true
        )



        view.findViewById<ListView>(R.id.listView).adapter = adapter
        view.findViewById<ListView>(R.id.listView).onItemClickListener = itemClickListener
        // The scroll listener was built with this fragment as its PagingSearchListener. Its
        // loading is switched back on in pageCallback after each response.
        view.findViewById<ListView>(R.id.listView).setOnScrollListener(scrollListener)

        val bookET = view.findViewById<AutoCompleteTextView>(R.id.searchET)

        bookET?.setOnEditorActionListener { v, actionId, event ->
            onSearchEditorAction(v, actionId, event)
        }


        // The cast throws if the layout lacks this child. The default type is set before this
        // fragment registers as the listener.
        val fragment = childFragmentManager.findFragmentById(R.id.dateRangeTypeFragment) as DateRangeTypeFragment
        fragment.setDefaultType(DateRangeType.Today)
        fragment.setListener(this)

    }

    /**
     * Returns false without calling super, so no options item is handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return false
    }


    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        when (v.id) {
            R.id.listView -> {
                // Items are added only when there is a session member, and each one also needs its
                // own library permission.
                val library_member = LibrarySession.Companion.getMember()

                if(library_member != null) {
                    if (LibrarySession.Companion.checkLibraryPermission(
                            this.library,
                            AccessPermission.library_book_issue_create, null
                        )
                    ) {
                        menu.add(
                            0, R.string.issue, 0, R.string.issue
                        )
                    }
                    if (LibrarySession.Companion.checkLibraryPermission(
                            this.library,
                            AccessPermission.library_book_request_reject, null
                        )
                    ) {
                        menu.add(
                            0, R.string.reject, 0, R.string.reject
                        )
                    }
                    if (LibrarySession.Companion.checkLibraryPermission(
                            this.library,
                            AccessPermission.library_book_request_trash, null
                        )
                    ) {
                        menu.add(
                            0, R.string.trash, 0, R.string.trash
                        )
                    }


                }


            }
        }
    }



    /**
     * The from and to dates stay as the last onDateRangeSelected set them. A null pagingLinks asks
     * for the first page, and otherwise the stored links pick the next one. view!! throws if the
     * view is gone.
     */
    override fun onEndReached() {

        library?.let{
            searchParams.setLibrary_id(it.getId())
            searchParams.setTerm(view?.findViewById<AutoCompleteTextView>(R.id.searchET)!!.text.toString())
    
            val loanService= LibraryBookRequestService (activity)
            loanService.getBookRequests(
                searchParams, this.pagingLinks,   pageCallback,
                view?.findViewById<ProgressBar>(R.id.progressbar)
            )

        }

    }

    /**
     * Clearing the links as well as the list makes the next load start from page one instead of
     * adding to old results.
     */
    fun resetList() {
        requests.clear()
        adapter?.notifyDataSetChanged()
        pagingLinks = null
    }

    /**
     * A null range sets both dates to null, which removes both date limits from the next search.
     */
    override fun onDateRangeSelected(dateRange: DateRange?, type: DateRangeType?) {
        resetList()

        searchParams.setFrom_date(dateRange?.getFromDate("yyyy-MM-dd"))
        searchParams.setTo_date(dateRange?.getToDate("yyyy-MM-dd"))

        onEndReached()
    }

    /**
     * These properties are set up when the fragment is created, before any lifecycle method can
     * use them.
     */
    private val searchParams = LibraryBookRequestSearchParams();
    private val scrollListener = PagingScrollListener(this)
    private val requests = ArrayList<LibraryBookRequest?>()
    /**
     * A null list changes neither the rows nor pagingLinks, so the next load asks for the same
     * page again.
     */
    private val pageCallback: PagingCallback<LibraryBookRequest> = object : PagingCallback<LibraryBookRequest> {
        override fun onDataPagingResponse(
            list: List<LibraryBookRequest>?,
            links: PagingLinks?,
            paging: PagingMeta?
        ) {
            try {
                
                if (list != null) {
                    paginatorFragment?.updatePaging(paging)
                    pagingLinks = links;
                    requests.addAll(list)
                    adapter?.notifyDataSetChanged()
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
            // Loading is re-enabled even when the list is null or the update throws, so a failed
            // page does not stop further scrolling. On an error response it is re-enabled too.
            scrollListener.setLoadEnabled(true)

        }

        // Loading is switched back on here too, so a failed request does not stop later scroll
        // loads.
        override fun onError(response: ErrorResponse?) {
            showErrors(response)
            scrollListener.setLoadEnabled(true)
        }

    }

    companion object {

    }
}
