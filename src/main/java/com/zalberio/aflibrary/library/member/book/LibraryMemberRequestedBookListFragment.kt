/*
 * Shows one library member's book requests as a paged list, loaded through
 * LibraryRepository.getBookRequests. onCreate reads the library, member and user from the fragment
 * arguments. onViewCreated registers the list for a context menu, hides the progress bar, creates
 * a ProgressHelper and binds the adapter to the shared requests list, then starts the load when a
 * member is present. Each paging response replaces the list with the received page. Tapping a row
 * opens BookRequestHostFragment, and an OK result with request code 500 removes selectedRequest
 * from the list.
 */
package com.zalberio.aflibrary.library.member.book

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
import com.zalberio.afcommonlibrary.models.User
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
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
import com.zalberio.aflibrary.utils.listviewpaginating.PaginatorFragment

class LibraryMemberRequestedBookListFragment : Fragment() {
    private var adapter: LibraryBookRequestListAdapter ?= null
    private var bookRequestLoader: LibraryRepository? = null
    private var paginator: PaginatorFragment ?= null
    private var library: Library? = null
    /**
     * The adapter is bound to this list instance, so it is refilled in place and never reassigned.
     */
    private val requests=ArrayList<LibraryBookRequest?>()
    /**
     * Read only in onActivityResult, where it is removed from the list.
     */
    private var selectedRequest: LibraryBookRequest? = null
    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var loadingDialog: ProgressHelper
    private var user: User? =null
    private val pagingCallback = object: PagingCallback<LibraryBookRequest> {
        override fun onDataPagingResponse(
            data: List<LibraryBookRequest>?,
            links: PagingLinks,
            meta: PagingMeta
        ) {
            if(data!=null){
                // The paginator's meta is updated before the rows are replaced; a null paginator
                // skips this step.
                paginator?.updatePaging(meta)
                requests.clear()
                (requests).addAll(data as List<LibraryBookRequest>)
                // Safe call: if the adapter does not exist yet, the list still holds the data, and
                // the adapter picks it up when it is created.
                adapter?.notifyDataSetChanged()
            }
        }

        override fun onError(error: ErrorResponse?) {
            showErrors(error)
        }

    }
    private var itemClickListener = AdapterView.OnItemClickListener{
            parent, view, position, id -> onItemClick(parent,view,position,id)
    }
    private fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        try {
            val item=parent.getItemAtPosition(position) as LibraryBookRequest
            val bundle= Bundle()
            bundle.putSerializable(LibraryBook::class.java.name,item.library_book)
            // The variable called book holds the book's library. When it is non-null it overwrites
            // the field; otherwise the value from the arguments or from an earlier click is passed
            // on, which can be null.
            val book=item.library_book?.library
            if(book!=null){
                library =book
            }
            bundle.putSerializable(Library::class.java.name,library)
            bundle.putSerializable(LibraryBookRequest::class.java.name,item)
            CommonActivity.launcher.launch(activity,BookRequestHostFragment::class.java,bundle,0,true)
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the OK result and request code 500 are required before anything is removed.
        if(resultCode==Activity.RESULT_OK&&requestCode==500){
            val request=selectedRequest
            if(request!=null){
            // ArrayList.remove drops the first element equal to request and does nothing if no
            // element matches.
            requests.remove(request)
            // The non-null assertion assumes the view, and so the adapter, has already been
            // created.
            adapter!!.notifyDataSetChanged()                }
        }
    }

    private var libraryMember: LibraryMember? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true);
        // Each value becomes null if it is missing or of another type, because of as?.
        val args=LibraryArgs.companion.getLibraryArguments(this)
        library=args.getSerializable(Library::class.java.name) as? Library
        libraryMember=args.getSerializable(LibraryMember::class.java.name) as? LibraryMember
        user=args.getSerializable(User::class.java.name) as? User

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must provide generic_listview, fragment_paging and progressBar2.
        return inflater.inflate(R.layout.common_pagable_listview_container, container, false)

    }

    /**
     * Returning false passes every menu item on to other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerForContextMenu(requireView().findViewById(R.id.generic_listview))
        paginator= childFragmentManager.findFragmentById(R.id.fragment_paging) as? PaginatorFragment
        // Hidden before the progress bar is passed to getBookRequests below.
        requireView().findViewById<ProgressBar>(R.id.progressBar2).visibility=View.GONE
        // The non-null assertion throws if the fragment has no activity.
        loadingDialog = activity?.let { ProgressHelper(it) }!!
        adapter=LibraryBookRequestListAdapter(requireActivity(),requests)
        requireView().findViewById<ListView>(R.id.generic_listview).adapter=adapter
        requireView().findViewById<ListView>(R.id.generic_listview).onItemClickListener=itemClickListener
        bookRequestLoader= LibraryRepository(activity)
        // Without a member no request is made and the list stays empty.
        if (libraryMember != null) {
            bookRequestLoader?.getBookRequests(libraryMember!!.id,null,pagingCallback, requireView().findViewById(R.id.progressBar2))
        }
    }

    companion object
}
