package com.zalberio.aflibrary.library.members2

import android.app.Activity
import android.content.Intent
import com.zalberio.aflibrary.library.models.LibraryMemberRequest

/**
 * Lists the pending membership requests of a library; the tapped request is returned to the caller
 * under its class name.
 */
class MemberRequestPickerFragment : MemberRequestsFragment() {

    /**
     * A tap no longer opens the member form. The request is handed to the caller, and the screen
     * closes.
     */
    override fun onRequestTapped(request: LibraryMemberRequest) {
        activity?.setResult(Activity.RESULT_OK, Intent().putExtra(LibraryMemberRequest::class.java.name, request))
        activity?.finish()
    }
}
