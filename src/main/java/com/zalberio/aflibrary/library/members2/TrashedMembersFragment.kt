package com.zalberio.aflibrary.library.members2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.extensions.showToast
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.adapters.LibraryMemberListViewAdapter
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.members.LibraryMemberApi
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.library.models.MemberSearchParams
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.utils.listviewpaginating.PagingScrollListener

/**
 * Pages through the trashed members of a library; tapping one restores it and drops it from the
 * list.
 */
class TrashedMembersFragment : Fragment(), PagingScrollListener.PagingSearchListener {
    private var library: Library? = null
    private var pagingLinks: PagingLinks? = null
    private val members = ArrayList<LibraryMember>()
    private var adapter: LibraryMemberListViewAdapter? = null
    private val scrollListener = PagingScrollListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        library = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Library::class.java.name) as? Library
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
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            restore(parent.getItemAtPosition(position) as LibraryMember)
        }
        onEndReached()
    }

    private fun restore(member: LibraryMember) {
        LibraryMemberApi(requireActivity()).restoreMember(member, object : DataCallback<Long> {
            override fun onDataResponse(data: Long?, message: String?) {
                members.remove(member)
                adapter?.notifyDataSetChanged()
                this@TrashedMembersFragment.showToast(message, true)
            }

            override fun onError(error: ErrorResponse?) {
                this@TrashedMembersFragment.showErrors(error)
            }
        })
    }

    override fun onEndReached() {
        scrollListener.setLoadEnabled(false)
        LibraryMemberApi(requireActivity()).fetchTrashedMembers(library, MemberSearchParams(), pagingLinks, pagingCallback,
            view?.findViewById<ProgressBar>(R.id.progressBar))
    }

    private val pagingCallback = object : PagingCallback<LibraryMember> {
        override fun onDataPagingResponse(list: List<LibraryMember>?, links: PagingLinks?, meta: PagingMeta?) {
            pagingLinks = links
            list?.let {
                members.addAll(it)
                adapter?.notifyDataSetChanged()
            }
            scrollListener.setLoadEnabled(true)
        }

        // Also called with null when there is no next page; only a real error is shown.
        override fun onError(response: ErrorResponse?) {
            response?.let { this@TrashedMembersFragment.showErrors(it) }
        }
    }
}
