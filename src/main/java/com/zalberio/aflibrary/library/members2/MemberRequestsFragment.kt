package com.zalberio.aflibrary.library.members2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.extensions.showToast
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.adapters.LibraryMemberRequestListAdapter
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.members.MemberRequestApi
import com.zalberio.aflibrary.library.models.LibraryMemberRequest
import com.zalberio.aflibrary.models.Library

/**
 * Lists the pending membership requests of a library; tapping one opens the member form filled
 * from the request, and a saved member takes the request off the list. The search field's term
 * filters the requests; a long press offers to reject a request.
 */
open class MemberRequestsFragment : Fragment() {
    private var library: Library? = null
    private var selectedRequest: LibraryMemberRequest? = null
    /**
     * This list is not paged. Each response replaces it entirely.
     */
    private val requests = ArrayList<LibraryMemberRequest>()
    private var adapter: LibraryMemberRequestListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        library = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Library::class.java.name) as? Library
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_member_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = LibraryMemberRequestListAdapter(requireContext(), requests)
        val listView = view.findViewById<ListView>(R.id.memberListView)
        listView.adapter = adapter
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            onRequestTapped(parent.getItemAtPosition(position) as LibraryMemberRequest)
        }
        registerForContextMenu(listView)
        view.findViewById<EditText>(R.id.searchText).setOnEditorActionListener { v, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            // The search result replaces the whole list through pagingCallback.
            MemberRequestApi(activity).getMemberRequests(v.text.toString().trim(), library, pagingCallback)
            true
        }
        // The first load passes a null term.
        MemberRequestApi(activity).getMemberRequests(null, library, pagingCallback)
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // Reject is offered on every row without a permission check.
        menu.add(Menu.NONE, R.string.reject, Menu.NONE, R.string.reject)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.string.reject) return super.onContextItemSelected(item)
        // The long-pressed position is taken directly as an index into requests.
        val request = requests[(item.menuInfo as AdapterView.AdapterContextMenuInfo).position]
        MemberRequestApi(activity).cancelMemberRequest(request, object : DataCallback<String> {
            override fun onDataResponse(data: String?, message: String?) {
                // The request leaves the list only after the server confirms the rejection.
                requests.remove(request)
                adapter?.notifyDataSetChanged()
                this@MemberRequestsFragment.showToast(message, true)
            }

            override fun onError(error: ErrorResponse?) {
                this@MemberRequestsFragment.showErrors(error)
            }
        })
        return true
    }

    protected open fun onRequestTapped(request: LibraryMemberRequest) {
        // This is remembered so a saved member form can take this request off the list.
        selectedRequest = request
        val bundle = LibraryArgs.companion.createLibraryArguments(library)
        bundle.putSerializable(LibraryMemberRequest::class.java.name, request)
        CommonActivity.launchFragmentWithBundleForResult(activity, MemberFormFragment::class.java, bundle,
            REQUEST_MEMBER_FORM, R.string.add_member, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The returned data is ignored. Any OK result removes the selected request.
        if (requestCode == REQUEST_MEMBER_FORM && resultCode == Activity.RESULT_OK) {
            selectedRequest?.let { requests.remove(it) }
            adapter?.notifyDataSetChanged()
        }
    }

    private val pagingCallback = object : PagingCallback<LibraryMemberRequest> {
        override fun onDataPagingResponse(list: List<LibraryMemberRequest>?, links: PagingLinks?, meta: PagingMeta?) {
            // A null list leaves the current requests on screen.
            list?.let {
                requests.clear()
                requests.addAll(it)
                adapter?.notifyDataSetChanged()
            }
        }

        override fun onError(response: ErrorResponse?) {
            // A null error shows nothing.
            response?.let { this@MemberRequestsFragment.showErrors(it) }
        }
    }

    companion object {
        private const val REQUEST_MEMBER_FORM = 95
    }
}
