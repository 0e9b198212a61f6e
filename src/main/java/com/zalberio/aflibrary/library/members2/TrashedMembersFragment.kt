package com.zalberio.aflibrary.library.members2

import android.widget.ProgressBar
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.extensions.showToast
import com.zalberio.aflibrary.library.members.LibraryMemberApi
import com.zalberio.aflibrary.library.models.LibraryMember

/**
 * Pages through the trashed members of a library; tapping one restores it and drops it from the
 * list.
 */
class TrashedMembersFragment : LibraryMemberListFragment() {

    /**
     * A tap restores instead of opening the profile. The member leaves the list only after the
     * restore succeeds.
     */
    override fun onMemberClick(member: LibraryMember) {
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

    /**
     * Trashed members use the parent's paging, term and scroll handling, only from a different
     * source.
     */
    override fun loadPage(links: PagingLinks?, callback: PagingCallback<LibraryMember>, progressBar: ProgressBar?) {
        LibraryMemberApi(requireActivity()).fetchTrashedMembers(library, searchParams, links, callback, progressBar)
    }
}
