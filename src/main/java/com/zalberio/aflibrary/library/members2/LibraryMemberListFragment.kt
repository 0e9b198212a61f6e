/*
 * Lists a library's members page by page and hands a tapped member either back to the caller or on
 * to the profile screen. onCreate decides pick mode from whether a request code was passed.
 * onViewCreated wires the adapter, taps, long presses and the search field, then loads the first
 * page. onEndReached blocks further loads and asks loadPage for the page after pagingLinks;
 * pagingCallback appends the result and unblocks loading. A new search resets pagingLinks and the
 * members list before loading, and onActivityResult writes an edit from the context menu back into
 * its row.
 */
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
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.auth.models.AccessPermission
import com.zalberio.aflibrary.library.adapters.LibraryMemberListViewAdapter
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.members.LibraryMemberApi
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.library.models.MemberSearchParams
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.session.LibrarySession
import com.zalberio.aflibrary.utils.listviewpaginating.PagingScrollListener

/**
 * Pages through the members of a library. Opened for a result (a request code in the arguments),
 * a tap returns the member under its class name; otherwise a tap opens the member's profile. The
 * search field's term filters the list; a long press offers the member form to edit the member.
 */
open class LibraryMemberListFragment : Fragment(), PagingScrollListener.PagingSearchListener {
    protected var library: Library? = null
    private var pickMode = false
    private var pagingLinks: PagingLinks? = null
    /**
     * Shared by the adapter, the callbacks and onActivityResult; protected so subclasses can read
     * and fill it.
     */
    protected val members = ArrayList<LibraryMember>()
    protected var adapter: LibraryMemberListViewAdapter? = null
    private val scrollListener = PagingScrollListener(this)
    protected val searchParams = MemberSearchParams()
    /**
     * The member whose edit form is open; onActivityResult finds its row again with indexOf.
     */
    private var editedMember: LibraryMember? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = LibraryArgs.companion.getLibraryArguments(this)
        library = args.getSerializable(Library::class.java.name) as? Library
        // Only the key's presence counts, not its value.
        pickMode = args.containsKey(CommonActivity.intentRequestCodeKey)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_member_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = LibraryMemberListViewAdapter(requireContext(), R.layout.item_library_member, members)
        val listView = view.findViewById<ListView>(R.id.memberListView)
        listView.adapter = adapter
        listView.setOnScrollListener(scrollListener)
        // The item is taken from the adapter at the tapped position and passed on as a
        // LibraryMember.
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            onMemberClick(parent.getItemAtPosition(position) as LibraryMember)
        }
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView)
        view.findViewById<EditText>(R.id.searchText).setOnEditorActionListener { v, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            // A search starts over: the term is set, the links are cleared so the next load asks
            // for the first page, and the old rows are removed and redrawn empty before loading.
            searchParams.term = v.text.toString().trim()
            pagingLinks = null
            members.clear()
            adapter?.notifyDataSetChanged()
            onEndReached()
            true
        }
        // The first page loads as soon as the view is ready, without waiting for a scroll.
        onEndReached()
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // The Edit entry only appears when the session grants library_member_edit on this library.
        if (LibrarySession.Companion.checkLibraryPermission(library, AccessPermission.library_member_edit, null)) {
            // The string id doubles as the item id, which onContextItemSelected matches.
            menu.add(Menu.NONE, R.string.edit, Menu.NONE, R.string.edit)
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.string.edit) return super.onContextItemSelected(item)
        // The row position from the menu info is used directly as an index into members.
        val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
        editedMember = members[info.position]
        val bundle = LibraryArgs.companion.createLibraryArguments(library)
        bundle.putSerializable(LibraryMember::class.java.name, editedMember)
        // The form is launched for a result under REQUEST_EDIT_MEMBER, which onActivityResult
        // checks.
        CommonActivity.launchFragmentWithBundleForResult(activity, MemberFormFragment::class.java, bundle,
            REQUEST_EDIT_MEMBER, R.string.edit, true)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The saved member comes back under its class name; indexOf finds the edited row through
        // LibraryMember equality.
        val saved = data?.getSerializableExtra(LibraryMember::class.java.name) as? LibraryMember
        val index = members.indexOf(editedMember)
        // The row is replaced only for this request code, an OK result, a returned member and a
        // row still present; e.g. if a new search cleared the list meanwhile, index is -1 and
        // nothing changes.
        if (requestCode == REQUEST_EDIT_MEMBER && resultCode == Activity.RESULT_OK && saved != null && index >= 0) {
            members[index] = saved
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Open, so a subclass can react to a tap differently.
     */
    protected open fun onMemberClick(member: LibraryMember) {
        if (pickMode) {
            // In pick mode the member goes back to the calling activity as an OK result, and that
            // activity finishes.
            val intent = Intent()
            intent.putExtra(LibraryMember::class.java.name, member)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        } else {
            val bundle = LibraryArgs.companion.createLibraryArguments(library)
            bundle.putSerializable(LibraryMember::class.java.name, member)
            CommonActivity.launchFragment(activity, LibraryMemberTabsFragment::class.java, bundle, 0, true)
        }
    }

    override fun onEndReached() {
        // Disabling loads first keeps a second end-of-list event from starting an overlapping
        // request; both callback paths turn loading back on.
        scrollListener.setLoadEnabled(false)
        loadPage(pagingLinks, pagingCallback, view?.findViewById<ProgressBar>(R.id.progressBar))
    }

    /**
     * Open, so a subclass can fetch pages elsewhere; the default asks LibraryMemberApi with the
     * library and the current search params.
     */
    protected open fun loadPage(links: PagingLinks?, callback: PagingCallback<LibraryMember>, progressBar: ProgressBar?) {
        LibraryMemberApi(requireActivity()).fetchMembers(library, searchParams, links, callback, progressBar)
    }

    private val pagingCallback = object : PagingCallback<LibraryMember> {
        override fun onDataPagingResponse(list: List<LibraryMember>?, links: PagingLinks?, meta: PagingMeta?) {
            // The links are replaced even when the list is null, unlike the rows.
            pagingLinks = links
            list?.let {
                members.addAll(it)
                adapter?.notifyDataSetChanged()
            }
            scrollListener.setLoadEnabled(true)
        }

        // Also called with null when there is no next page; only a real error is shown.
        override fun onError(response: ErrorResponse?) {
            // The labelled receiver selects the fragment for the showErrors extension, since this
            // code runs inside the callback object.
            response?.let { this@LibraryMemberListFragment.showErrors(it) }
            scrollListener.setLoadEnabled(true)
        }
    }

    companion object {
        private const val REQUEST_EDIT_MEMBER = 97

        fun newInstance(library: Library?): LibraryMemberListFragment {
            val fragment = LibraryMemberListFragment()
            fragment.arguments = LibraryArgs.companion.createLibraryArguments(library)
            return fragment
        }
    }
}
