/*
 * Shows a library's trashed books, opens a book's details on tap, and offers a restore action from
 * the long-press menu. onCreate reads the Library from the fragment arguments. onViewCreated then
 * builds one adapter over the shared books list, attaches it to both the list and the search box,
 * and asks the repository for trashed books. loadCallback refills that list in place. A successful
 * restore removes the book from the adapter. The fetch dereferences library with !!, so onCreate
 * must have stored it before the view is created.
 */
package com.zalberio.aflibrary.library.book

import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.showErrors
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.showToast
import com.zalberio.afcommonlibrary.util.ProgressHelper
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.auth.models.AccessPermission
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.adapters.LibraryBookListViewAdapter
import com.zalberio.aflibrary.library.members.LibraryBookRepository
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.models.LibraryBook
import com.zalberio.aflibrary.session.LibrarySession

class BookListFragment :  Fragment(){

    lateinit var helper: ProgressHelper
    private var library: Library? = null
    private var adapter: LibraryBookListViewAdapter? = null
    private var presenter: LibraryBookRepository? = null
    /**
     * Backing list handed to the adapter; the callback mutates this same instance, so the adapter
     * sees new contents after notifyDataSetChanged.
     */
    private val books = ArrayList<LibraryBook>()
    private var loadCallback =  object : PagingCallback<LibraryBook> {
        override
        fun onDataPagingResponse(list:List<LibraryBook>?, links:PagingLinks?, meta: PagingMeta?) {
            try {
                // Clearing first makes each response replace the earlier contents instead of
                // appending to them; any exception here is only printed.
                books.clear()
                books.addAll(list!!)
                adapter!!.notifyDataSetChanged()
            }catch (e : Exception){
                e.printStackTrace()
            }
        }
        // Errors from the trashed-books request are shown through the shared showErrors helper
        // with this fragment as host.
        override fun onError(error: ErrorResponse?) {
            showErrors(this@BookListFragment,error,null)
        }
    }

    companion object {

    }


    private var itemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>, view: View, position: Int, id: Long ->
        openBookDetails(parent, view, position, id)

    }

    private fun openBookDetails(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        try {
            // The book is read through the list's adapter by position rather than from books
            // directly.
            val book = parent.getItemAtPosition(position) as LibraryBook
            val bundle = Bundle()
            // Both objects are keyed by their class names, the same key scheme this fragment uses
            // to read its own Library argument.
            bundle.putSerializable(Library::class.java.name,library)
            bundle.putSerializable(LibraryBook::class.java.name,book)
            CommonActivity.launcher.launchFragment(activity,LibraryBookDetailFragment::class.java,bundle,0)
        }catch (e : java.lang.Exception){
            e.printStackTrace()
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // The menu info carries the position of the long-pressed row, which is used to look up the
        // book in the adapter.
        val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val position  = info.position
        val bundle     = Bundle()
        val c          = adapter!!.getItem(position) as LibraryBook

        bundle.putSerializable(Library::class.java.name,library)
        bundle.putSerializable(LibraryBook::class.java.name,c)

        // The member is added only when a session member exists; the bundle is otherwise not
        // passed anywhere below.
        LibrarySession.Companion.member?.let {
            bundle.putSerializable(LibraryMember::class.java.name,it)
        }

        // The item id is the string resource id given to menu.add in onCreateContextMenu, so this
        // comparison matches that entry.
        if(item.itemId == R.string.restore_book){


            presenter?.restoreBook(c,object : DataCallback<String>{
                override fun onDataResponse(data: String?, message: String?) {
                    // Removing the book locally drops it from the trashed list without fetching
                    // the list again.
                    adapter?.remove(c)
                    adapter?.notifyDataSetChanged()
                    message?.let {
                        showToast(this@BookListFragment,it,true)
                    }
                }

                override fun onError(error: ErrorResponse?) {
                    showErrors(this@BookListFragment,error,null)
                }

            })
        }
        // The superclass result is returned even when the restore item was handled here.
        return super.onContextItemSelected(item)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val bundle = LibraryArgs.companion.getLibraryArguments(this)
        // The cast to non-null Library throws if the arguments hold no Library under this key.
        library = bundle.getSerializable(Library::class.java.name) as Library
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_library_book_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerForContextMenu(requireView().findViewById(R.id.book_list))
        // Throws if the fragment has no activity at this point.
        helper  = activity?.let { ProgressHelper(it) }!!
        adapter = LibraryBookListViewAdapter(requireActivity(), R.layout.item_library_book, books)

        requireView().findViewById<ListView>(R.id.book_list).adapter = adapter
        // The search box shares the list's adapter, so both read the same books.
        requireView().findViewById<AutoCompleteTextView>(R.id.search_box).setAdapter(adapter)
        requireView().findViewById<ListView>(R.id.book_list).onItemClickListener = this.itemClickListener
        presenter    = LibraryBookRepository(activity)
        // The fetch starts only after the adapter exists, since loadCallback calls adapter!!.
        presenter!!.getTrashedBooks(library!!,loadCallback)
    }

    // Restoring is offered only to a signed-in member allowed to restore books of this library.
    override
    fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        if(v.id == R.id.book_list){
            if(LibrarySession.Companion.member!=null &&
                LibrarySession.Companion.checkLibraryPermission(library,AccessPermission.library_book_restore,null)){
                // Group and order are 0; the id and title share one resource so
                // onContextItemSelected can recognise the item.
                menu.add(0,R.string.restore_book,0,R.string.restore_book)
            }
        }
    }

}
