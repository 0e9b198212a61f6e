/*
 * Shows the book issues of one library member in a list and opens a detail screen for a tapped
 * issue. newInstance packs the library, the member and the display flags into the arguments, and
 * onCreate reads them back through LibraryArgs. onViewCreated builds the adapter over the shared
 * issues list, then asks LibraryRepository for the member's issues. Each paging response replaces
 * the contents of that list and refreshes the adapter, and errors go to showErrors. Taps go
 * through the companion's onItemClicked, which bundles the library, book and issue for
 * LibraryBookDetailFragment.
 */
package com.zalberio.aflibrary.library.member.book

import android.os.Bundle
import android.view.LayoutInflater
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
import com.zalberio.afcommonlibrary.extensions.NullChecksKt.runIfNull
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.showErrors
import com.zalberio.afcommonlibrary.models.User
import com.zalberio.afcommonlibrary.util.ProgressHelper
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

class LibraryMemberReadingBookListFragment : Fragment() {
    private var paginator: PaginatorFragment? = null
    private var user: User? = null
    private var member: LibraryMember? = null
    /**
     * Assigned in onViewCreated; because it is lateinit, reading it before then throws.
     */
    lateinit var helper: ProgressHelper
    private var showDueInfo: Boolean = false
    private var library: Library? = null
    private var adapter: LibraryBookIssuedListAdapter? = null
    private var loader: LibraryRepository? = null
    private var displayColorForIssuedBook = false
    private var displayLibraryName = false
    /**
     * The same instance is passed to the adapter and refilled in place by the paging callback,
     * followed by notifyDataSetChanged, rather than being replaced.
     */
    private val issues = ArrayList<LibraryBookIssue>()
    private var showIssueInfo: Boolean = true

    companion object Factory {
        fun newInstance(
            library: Library? = null,
            member : LibraryMember?,
            displayColorForIssuedBook : Boolean = true,
            displayLibraryName : Boolean = false
        ): LibraryMemberReadingBookListFragment {
            val fragment = LibraryMemberReadingBookListFragment()
            val args = Bundle()
            // The class names used as keys here are the same keys onCreate reads.
            args.putSerializable(Library::class.java.name, library)
            args.putSerializable(LibraryMember::class.java.name, member)
            args.putBoolean("kDisplayColorForIssuedBook", displayColorForIssuedBook)
            args.putSerializable("KDisplayLibraryName", displayLibraryName)
            fragment.arguments = args
            return fragment
        }
        private fun onItemClicked(fragment: LibraryMemberReadingBookListFragment, adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
            try {
                // The cast throws if the row is not a LibraryBookIssue; the catch below only
                // prints the trace, so the tap then does nothing.
                val issue = adapterView.getItemAtPosition(i) as LibraryBookIssue
                val bundle = Bundle()
                // The block writes the issue's book library into the fragment's own field, so any
                // value it sets stays for later taps and is what the bundle carries.
                runIfNull(fragment.library) {
                    fragment.library = issue.library_book?.library
                }
                bundle.putSerializable(Library::class.java.name, fragment.library)
                bundle.putSerializable(LibraryBook::class.java.name, issue.library_book)
                bundle.putSerializable(LibraryBookIssue::class.java.name, issue)
                CommonActivity.launcher.launch(
                    fragment.activity,
                    LibraryBookDetailFragment::class.java,
                    bundle,
                    0,
                    true
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Arguments are read through LibraryArgs; each safe cast leaves its field null when the
        // key is missing or holds another type.
        LibraryArgs.companion.getLibraryArguments(this).let { args ->
            this.user = args.getSerializable(User::class.java.name) as? User
            this.library = args.getSerializable(Library::class.java.name) as? Library
            this.member = args.getSerializable(LibraryMember::class.java.name) as? LibraryMember
            // getBoolean gives false when the key is absent.
            this.displayColorForIssuedBook = args.getBoolean("kDisplayColorForIssuedBook")
            this.displayLibraryName = args.getBoolean("KDisplayLibraryName")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_library_member_reading_book_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each findViewById here is forced with !!, so the layout must contain listView or this
        // throws.
        registerForContextMenu(this.view?.findViewById<ListView>(R.id.listView)!!)
        paginator = childFragmentManager.findFragmentById(R.id.paginatorFragment) as? PaginatorFragment
        helper = ProgressHelper(activity!!)
        // The adapter must exist before the load starts, because the paging callback dereferences
        // it with !!.
        adapter = LibraryBookIssuedListAdapter(requireActivity(), this.issues, this.showIssueInfo, this.showDueInfo)
        this.view?.findViewById<ListView>(R.id.listView)!!.adapter = this.adapter
        this.view?.findViewById<ListView>(R.id.listView)!!.setOnItemClickListener(itemClickListener)
        LibraryRepository(activity).let {
            this.loader = it
            // Without a member no request is made, and the list stays empty.
            member?.let { member ->
                this.loader!!.getBookIssues(member.id, null, pagingCallback, this.view?.findViewById<ProgressBar>(R.id.progressBar))
            }
        }
    }
    fun setDisplayColorForIssuedBook(displayColorForIssuedBook: Boolean) {
        this.displayColorForIssuedBook = displayColorForIssuedBook
    }
    fun setDisplayLibraryName(displayLibraryName: Boolean) {
        this.displayLibraryName = displayLibraryName
    }

    private var pagingCallback = object : PagingCallback<LibraryBookIssue> {
        override fun onDataPagingResponse(data: List<LibraryBookIssue>?, links: PagingLinks?, paging: PagingMeta?) {

            // A null response ends the call without touching the paging state or the list.
            val bookIssues = data as? List<LibraryBookIssue> ?: return
            paginator?.updatePaging(paging)
            // Clearing first means each response replaces the shown rows instead of adding to
            // them.
            issues.clear()
            issues.addAll(bookIssues)
            adapter!!.notifyDataSetChanged()
        }

        override fun onError(response: ErrorResponse?) {
            showErrors(this@LibraryMemberReadingBookListFragment, response, null)
        }
    }

    /**
     * Inside this lambda, this is the fragment, which the companion helper needs in order to read
     * and set library and to reach the activity.
     */
    private var itemClickListener: AdapterView.OnItemClickListener =
        AdapterView.OnItemClickListener { adapterView, view, i, l -> onItemClicked(this, adapterView, view, i, l) }
}
