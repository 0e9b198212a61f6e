/*
 * Shows one library member's issued books as a paged list, loaded through
 * LibraryRepository.getBookCollects. onCreate reads the user, library and member from the fragment
 * arguments. onViewCreated then finds the paginator child fragment, binds the adapter to the
 * shared issues list, sets the click listener and, only when a member was passed, starts the load.
 * Each page that comes back replaces the list contents and the paginator's meta before the adapter
 * is told to redraw. Tapping a row opens LibraryBookDetailFragment with the library, book and
 * issue in a Bundle.
 */
package com.zalberio.aflibrary.library.member.book

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.models.User
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.extensions.runIfNull
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.adapters.LibraryBookIssuedListAdapter
import com.zalberio.aflibrary.library.book.LibraryBookDetailFragment
import com.zalberio.aflibrary.library.members.LibraryRepository
import com.zalberio.aflibrary.library.models.LibraryBookIssue
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.models.LibraryBook
import com.zalberio.aflibrary.utils.listviewpaginating.PaginatorFragment

class LibraryMemberIssuedBookListFragment : Fragment() {
    private var adapter: LibraryBookIssuedListAdapter? = null
    private var bookIssueLoader: LibraryRepository? = null
    private var paginator: PaginatorFragment ?= null
    private var library: Library? = null
    /**
     * The adapter is built over this same list instance, so it is only cleared and refilled; a new
     * list would leave the adapter showing the old rows.
     */
    private val issues=ArrayList<LibraryBookIssue>()
    private var user: User? =null


    /**
     * Holds one page at a time: the previous contents are cleared before the new page is added,
     * and notifyDataSetChanged must come after the refill so the ListView redraws the new rows.
     */
    private var pagingCallback = object: PagingCallback<LibraryBookIssue> {
        override fun onDataPagingResponse(
            data: List<LibraryBookIssue>?,
            links: PagingLinks,
            meta: PagingMeta
        ) {
            if(data!=null){
                try{
                    (issues).clear()
                    (issues).addAll(data as List<LibraryBookIssue>)
                    paginator?.updatePaging(meta)
                    // The adapter is assigned in onViewCreated before the request is made, and
                    // this non-null assertion depends on that order.
                    adapter!!.notifyDataSetChanged()
                }catch (e:Exception){
                    e.printStackTrace()
                }

            }
        }

        override fun onError(error: ErrorResponse?) {
           showErrors(error)
        }

    }
    private var itemClickListener = AdapterView.OnItemClickListener{
            parent, view, position, id -> onItemClick(parent,view,position,id)
    }
    /**
     * Bundle keys are each model's class name.
     */
    private fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        try {
            val item=parent.getItemAtPosition(position) as LibraryBookIssue
            val bundle= Bundle()
            // Fall back to the book's library when none was passed in
            library.runIfNull {
                // Once set from a clicked item, library keeps that value, so later clicks reuse it
                // instead of their own book's library.
                library =item.library_book?.library
            }
            bundle.putSerializable(Library::class.java.name,library)
            bundle.putSerializable(LibraryBook::class.java.name,item.library_book)
            bundle.putSerializable(LibraryBookIssue::class.java.name,item)
            CommonActivity.launcher.launch(activity,LibraryBookDetailFragment::class.java,bundle,0,true)
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }
    private var libraryMember: LibraryMember? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true);
        // Each value is null if it is missing or of another type, because of as?.
        val args=LibraryArgs.companion.getLibraryArguments(this)
        user=args.getSerializable(User::class.java.name) as? User
        library=args.getSerializable(Library::class.java.name) as? Library
        libraryMember=args.getSerializable(LibraryMember::class.java.name) as? LibraryMember

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain fragment_paging, library_listview and progressBar2, which are
        // looked up in onViewCreated.
        return inflater.inflate(R.layout.library_pagable_listview_container, container, false)

    }

    /**
     * Returning false leaves every menu item to other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null if the child fragment is absent or of another type; paging updates then do nothing
        // because of the safe call.
        paginator= childFragmentManager.findFragmentById(R.id.fragment_paging) as? PaginatorFragment
        adapter=LibraryBookIssuedListAdapter(requireActivity(),issues)
        requireView().findViewById<ListView>(R.id.library_listview).adapter=adapter
        requireView().findViewById<ListView>(R.id.library_listview).onItemClickListener=itemClickListener
        bookIssueLoader= LibraryRepository(activity)
        // Without a member no request is made and the list stays empty.
        if (libraryMember != null) {
            bookIssueLoader!!.getBookCollects(libraryMember!!.id,null,pagingCallback, requireView().findViewById(R.id.progressBar2))
        }
    }

    companion object
}
