/*
 * Shows the book requests of one user, who is taken either from a library member or from a user
 * passed in the fragment arguments. onCreate reads the library, member and user from the
 * arguments. onViewCreated then wires the list to an adapter over the shared bookRequests list and
 * asks UserApi for the requests, which arrive in pagingCallback. Each response replaces the list
 * contents, updates the paginator and refreshes the adapter. Tapping a row opens that request in
 * BookRequestHostFragment, and an OK result with request code 500 removes selectedRequest from the
 * list.
 */
package com.zalberio.aflibrary.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.models.User
import com.zalberio.afcommonlibrary.util.ProgressHelper
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.adapters.LibraryBookRequestListAdapter
import com.zalberio.aflibrary.library.book.BookRequestHostFragment
import com.zalberio.aflibrary.library.members.LibraryRepository
import com.zalberio.aflibrary.library.models.LibraryBookRequest
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.models.LibraryBook
import com.zalberio.aflibrary.ui.http.UserApi
import com.zalberio.aflibrary.utils.listviewpaginating.PaginatorFragment

class LibraryBookRequestsFragment : Fragment() {
    private var paginator: PaginatorFragment? = null
    lateinit var loader: ProgressHelper
    private var user: User? = null

    companion object
    private var libraryMember: LibraryMember? = null
    private var adapter: LibraryBookRequestListAdapter? = null
    private lateinit var libraryService: LibraryRepository
    /**
     * Backing list shared with the adapter built in onViewCreated; it is only changed in place
     * (clear, addAll, remove), so the adapter keeps seeing the same instance, and each change is
     * followed by notifyDataSetChanged.
     */
    private val bookRequests = ArrayList<LibraryBookRequest?>()
    private var library: Library? = null
    private var selectedRequest: LibraryBookRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Any of the three values may be missing or of another type; the safe casts then leave the
        // field null instead of throwing.
        val args = LibraryArgs.companion.getLibraryArguments(this)
        library = args.getSerializable(Library::class.java.name) as? Library
        libraryMember = args.getSerializable(LibraryMember::class.java.name) as? LibraryMember
        user = args.getSerializable(User::class.java.name) as? User
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_borrowed_items, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! calls in this method expect the inflated layout to contain both the list and
        // pagingProgress views.
        registerForContextMenu(this.view?.findViewById<View>(R.id.list)!!)
        paginator =
            childFragmentManager.findFragmentById(R.id.paginator) as? PaginatorFragment
        // The progress bar starts hidden; the same bar is passed to the request call below.
        this.view?.findViewById<ProgressBar>(R.id.pagingProgress)!!.visibility = View.GONE
        loader = ProgressHelper(activity!!)
        // The adapter wraps bookRequests itself, so later changes to that list appear after
        // notifyDataSetChanged.
        adapter = LibraryBookRequestListAdapter(requireActivity(), bookRequests)
        this.view?.findViewById<ListView>(R.id.list)!!.adapter = adapter
        this.view?.findViewById<ListView>(R.id.list)!!.onItemClickListener = itemClickListener
        libraryService = LibraryRepository(activity)
        // Requests of the member's user, or of the given user when no member is set
        val user_id = if (libraryMember == null)
            // If user is also null, the request is made with a null id.
            user?.id
        else {
            val memberUserId = libraryMember!!.user_id
            libraryMember!!.library_id
            memberUserId
        }
        val userService = UserApi(activity)
        userService.getBookRequests(
            user_id,
            null,
            pagingCallback,
            this.view?.findViewById<ProgressBar>(R.id.pagingProgress)
        )
    }

    /**
     * Returning false leaves every menu selection unhandled here, so it passes on to other
     * handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return false
    }

    private val pagingCallback: PagingCallback<LibraryBookRequest> = object : PagingCallback<LibraryBookRequest> {
        override fun onDataPagingResponse(
            items: List<LibraryBookRequest>?,
            links: PagingLinks?,
            meta: PagingMeta?
        ) {

            // A null items list leaves the current rows and paging state as they are. A non-null
            // list, even an empty one, replaces all rows; for example, a page of 3 after a page of
            // 10 leaves 3 rows.
            if (items != null) {
                bookRequests.clear()
                bookRequests.addAll(items as Collection<LibraryBookRequest>)
                paginator?.updatePaging(meta)
                adapter?.notifyDataSetChanged()
            }
        }

        override fun onError(response: ErrorResponse?) {
            // Errors go to the showErrors extension with this fragment as receiver, and the list
            // stays unchanged.
            this@LibraryBookRequestsFragment.showErrors(response)
        }
    }

    private val itemClickListener =
        AdapterView.OnItemClickListener { parent: AdapterView<*>, view: View?, position: Int, id: Long ->
            openBookDetail(
                parent,
                view,
                position,
                id
            )
        }

    private fun openBookDetail(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        try {
            // The row is read back through the AdapterView, so it is the same object that is held
            // in bookRequests.
            val item = parent.getItemAtPosition(position) as LibraryBookRequest
            val args = Bundle()
            args.putSerializable(
                LibraryBook::class.java.name,
                item.library_book
            )
            // A library attached to the book takes precedence over the one from the arguments and
            // also replaces the library field for later taps; otherwise the argument library,
            // possibly null, is sent.
            if (item.library_book?.library != null) {
                library = item.library_book!!.library
            }
            args.putSerializable(Library::class.java.name, library)
            args.putSerializable(
                LibraryBookRequest::class.java.name,
                item
            )
            CommonActivity.launcher.launch(
                activity,
                BookRequestHostFragment::class.java,
                args,
                0,
                true
            )
        } catch (e: Exception) {
            // Any failure, such as the row not being a LibraryBookRequest, is only printed, and
            // nothing opens.
            e.printStackTrace()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with request code 500 changes the list. The row removed is
        // selectedRequest, matched by equals, and nothing happens when it is null.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 500) {
                val request = selectedRequest
                if (request != null) {
                    bookRequests.remove(request)
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
    }


}
