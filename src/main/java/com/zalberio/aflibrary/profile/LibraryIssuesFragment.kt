/*
 * Shows a paged list of book issues belonging to one member or user and opens a detail screen for
 * a tapped issue. onCreate reads the member, the user and the boolean flags from the arguments.
 * onViewCreated then builds the adapter over the issues list, attaches the click listener and
 * starts the request. The request's callback refills that same list in place and notifies the
 * adapter and the optional paginator. Tapping a row puts the library, book and issue into a bundle
 * keyed by class name and launches the detail fragment.
 */
package com.zalberio.aflibrary.profile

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
import com.zalberio.afcommonlibrary.models.User
import com.zalberio.afcommonlibrary.util.ProgressHelper
import com.zalberio.afcommonlibrary.extensions.NullChecksKt.runIfNull
import com.zalberio.afcommonlibrary.extensions.NullChecksKt.runIfNullElse
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.showErrors
import com.zalberio.aflibrary.Layouts
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.adapters.LibraryBookIssuedListAdapter
import com.zalberio.aflibrary.library.book.LibraryBookDetailFragment
import com.zalberio.aflibrary.library.members.LibraryRepository
import com.zalberio.aflibrary.library.models.LibraryBookIssue
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.models.LibraryBook
import com.zalberio.aflibrary.ui.http.UserApi
import com.zalberio.aflibrary.utils.listviewpaginating.PaginatorFragment

class LibraryIssuesFragment : Fragment() {

    /**
     * Null when the layout has no PaginatorFragment child under that id; paging metadata is then
     * not passed on.
     */
    private var paginator: PaginatorFragment? = null

    private var issuesAdapter: LibraryBookIssuedListAdapter? = null

    /**
     * Handed to the adapter in onViewCreated and only cleared and refilled afterwards, never
     * replaced, so the adapter keeps showing the current page.
     */
    private val issues = ArrayList<LibraryBookIssue>()

    private var pagingLinks: PagingLinks? = null

    private var library: Library? = null
    lateinit var loadingDialog: ProgressHelper

    private var collected = false
    private var member: LibraryMember? = null
    private var user: User? = null
    private var issueRepository: LibraryRepository? = null
    var displayColorForIssued = false
    var displayLibraryName = false
    /**
     * Passed to the adapter when it is built and not changed afterwards.
     */
    private var showAll = true
    private val pagingCallback = object : PagingCallback<LibraryBookIssue> {
        override fun onDataPagingResponse(data: List<LibraryBookIssue>?, links: PagingLinks?, meta: PagingMeta?) {
            // A null data list leaves the previous rows and paging state as they were, while an
            // empty list clears the rows.
            data?.let { issues ->
                this@LibraryIssuesFragment.issues.clear()
                this@LibraryIssuesFragment.issues.addAll(issues)

                paginator?.updatePaging(meta)

                // The adapter is created in onViewCreated before the request is started, so it is
                // set by the time this callback runs.
                issuesAdapter!!.notifyDataSetChanged()
            }
        }

        override fun onError(error: ErrorResponse?) {
            showErrors(this@LibraryIssuesFragment, error, null)
        }

    }
    private var itemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
        try {
            // A row holding anything else throws ClassCastException; the catch below only logs it,
            // and no screen is opened.
            val issue = parent.getItemAtPosition(position) as LibraryBookIssue
            val bundle = Bundle()
            // Fall back to the issued book's library when none is set
            val issueLibrary = library ?: issue.library_book?.library
            // All three entries are keyed by class name, so the detail fragment has to read them
            // under the same names.
            bundle.putSerializable(
                Library::class.java.name,
                issueLibrary
            )
            bundle.putSerializable(
                LibraryBook::class.java.name,
                issue.library_book
            )
            bundle.putSerializable(
                LibraryBookIssue::class.java.name,
                issue
            )
            CommonActivity.launchFragment(
                activity,
                LibraryBookDetailFragment::class.java,
                bundle,
                0,
                true
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Flags missing from the arguments read as false.
        val args = LibraryArgs.companion.getLibraryArguments(this)
        user = args.getSerializable(User::class.java.name) as? User
        collected = args.getBoolean("IS_COLLECTED", false)
        member = args.getSerializable(LibraryMember::class.java.name) as? LibraryMember
        // The two display keys differ in the case of their first letter, and each must match the
        // key written in newInstance exactly.
        displayColorForIssued = args.getBoolean("kDisplayColorForIssuedBook")
        displayLibraryName = args.getBoolean("KDisplayLibraryName")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(Layouts.fragmentBookIssues, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registers the list so that a long press raises a context menu on this fragment.
        registerForContextMenu(requireView().findViewById(ResourceIds.bookIssuesListView))

        paginator = childFragmentManager.findFragmentById(ResourceIds.paginatorFragment) as? PaginatorFragment

        // Built here and not at construction because it needs an attached activity.
        loadingDialog = ProgressHelper(requireActivity())
        issuesAdapter = LibraryBookIssuedListAdapter(
            requireActivity(),
            issues,
            showAll
        )
        requireView().findViewById<ListView>(ResourceIds.bookIssuesListView).adapter = issuesAdapter
        requireView().findViewById<ListView>(ResourceIds.bookIssuesListView).onItemClickListener = itemClickListener

        issueRepository = LibraryRepository(activity)


        // Issues of the given member, otherwise of the given user
        var userId: String? = null
        // Whichever branch runs, the `!!` throws NullPointerException when the chosen id is null,
        // so the arguments must carry a member with a user_id or a user with an id.
        runIfNullElse(member, {
            userId = user?.id!!
        }) {
            userId = member?.user_id!!
        }
        // The collected flag, the callback that fills the list and the layout's progress bar are
        // passed along, and results arrive through pagingCallback.
        UserApi(activity)
            .getBookIssues(userId, collected, pagingLinks,
                pagingCallback, requireView().findViewById<ProgressBar>(ResourceIds.progressBar))
    }

    companion object {

        /**
         * Only the three flags go into the bundle; no member or user is put in here. issuedColor
         * defaults to true, while onCreate reads a missing key as false.
         */
        fun newInstance(
            collected: Boolean = false,
            issuedColor: Boolean = true,
            locationName: Boolean = false
        ): LibraryIssuesFragment {
            val f = LibraryIssuesFragment()
            val args = Bundle()
            args.putBoolean("IS_COLLECTED", collected)
            args.putBoolean(
                "kDisplayColorForIssuedBook",
                issuedColor
            )
            // Stored through putSerializable but read with getBoolean in onCreate; this works
            // because the stored value is a Boolean.
            args.putSerializable("KDisplayLibraryName", locationName)
            f.arguments = args
            return f
        }

    }

}
