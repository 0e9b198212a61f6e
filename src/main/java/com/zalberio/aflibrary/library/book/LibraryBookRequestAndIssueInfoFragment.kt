package com.zalberio.aflibrary.library.book

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.auth.models.AccessPermission
import com.zalberio.aflibrary.library.members.LibraryBookIssueRepository
import com.zalberio.aflibrary.library.members.LibraryBookRequestService
import com.zalberio.aflibrary.library.models.LibraryBookIssue
import com.zalberio.aflibrary.library.models.LibraryBookRequest
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.models.LibraryBook
import com.zalberio.aflibrary.session.LibrarySession

/**
 * The request/issue box of the library book page. For a book that is out it shows the current
 * issue, and lets the borrower announce the return or staff remind the borrower; for a book that
 * is in, it shows the member's open request for it, or offers to request it. Results of those
 * screens are forwarded here by LibraryBookDetailFragment.
 */
class LibraryBookRequestAndIssueInfoFragment : Fragment() {

    /**
     * Both fields are replaced only by bindBookInfo. bookIssue and bookRequest are filled later by
     * the fetch callbacks or by a returning screen.
     */
    private var libraryBook: LibraryBook? = null
    private var member: LibraryMember? = null
    private var bookIssue: LibraryBookIssue? = null
    private var bookRequest: LibraryBookRequest? = null

    /**
     * onActivityResult tells the launched screens apart by these codes.
     * REQUEST_CODE_REMIND_TO_RETURN has no branch there, so a sent reminder changes nothing in the
     * box.
     */
    companion object {
        const val REQUEST_CODE_BOOK_REQUEST = 97
        const val REQUEST_CODE_WANT_TO_RETURN = 502
        const val REQUEST_CODE_REMIND_TO_RETURN = 503
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_library_book_request_and_issue_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.requestInfoActionButton).setOnClickListener { onActionClick() }
        // bindBookInfo may run before the view exists, and showInfo then does nothing. Showing
        // here puts the state bound so far on screen.
        showInfo()
    }

    /**
     * Shows the issue of a book that is out, or the member's own request for a book that is in.
     * Without a book or a membership the box stays empty.
     */
    fun bindBookInfo(libraryBook: LibraryBook?, member: LibraryMember?) {
        this.libraryBook = libraryBook
        this.member = member
        // Both are cleared and shown first so the previous book's issue or request is never
        // displayed while the new one loads.
        bookIssue = null
        bookRequest = null
        showInfo()
        if (libraryBook == null || member == null) return
        val issueId = libraryBook.book_issue_id
        // A book_issue_id means the book is out, so its issue is fetched. Otherwise the member's
        // open request for it is fetched.
        if (issueId != null) {
            LibraryBookIssueRepository(activity).getBookIssue(libraryBook.library_id, issueId, issueCallback)
        } else {
            LibraryBookRequestService(activity).fetchNotIssuedBookRequest(libraryBook, requestCallback)
        }
    }

    private val issueCallback = object : DataCallback<LibraryBookIssue> {
        override fun onDataResponse(data: LibraryBookIssue?, message: String?) {
            bookIssue = data
            showInfo()
        }

        override fun onError(error: ErrorResponse?) {
            showErrors(error)
        }
    }

    // Having no open request is not an error for this box: it then offers to make one.
    private val requestCallback = object : DataCallback<LibraryBookRequest> {
        override fun onDataResponse(data: LibraryBookRequest?, message: String?) {
            bookRequest = data
            showInfo()
        }

        override fun onError(error: ErrorResponse?) {
            bookRequest = null
            showInfo()
        }
    }

    /**
     * The non-null check keeps an issue and a member that both lack an id from counting as a
     * match.
     */
    private fun isMyIssue(issue: LibraryBookIssue): Boolean {
        return member?.id != null && issue.library_member_id == member?.id
    }

    private fun showInfo() {
        // Without a view the state is only kept, and onViewCreated shows it later.
        val root = view ?: return
        val infoText = root.findViewById<TextView>(R.id.requestInfoText)
        val actionButton = root.findViewById<Button>(R.id.requestInfoActionButton)
        val book = libraryBook
        val issue = bookIssue
        val request = bookRequest
        // Every call starts from a hidden button and empty text, so nothing from an earlier state
        // lingers.
        actionButton.visibility = View.GONE
        infoText.text = ""
        if (book == null || member == null) return
        if (issue != null) {
            // A borrower without a user name is shown as an empty name.
            infoText.text = getString(R.string.request_info_issued, issue.library_member?.user?.fullName ?: "", issue.readingDateRange)
            if (isMyIssue(issue)) {
                // The borrower can announce the return once.
                if (issue.want_to_return_at == null) {
                    actionButton.setText(R.string.request_info_want_to_return)
                    actionButton.visibility = View.VISIBLE
                }
            } else if (LibrarySession.Companion.checkLibraryPermission(book.library, AccessPermission.library_book_send_notification_reminder_to_return, null)) {
                actionButton.setText(R.string.request_info_remind_to_return)
                actionButton.visibility = View.VISIBLE
            }
        } else if (book.book_issue_id == null) {
            if (request != null) {
                infoText.text = getString(R.string.request_info_requested, request.readingDateRange)
            } else if (LibrarySession.Companion.checkLibraryPermission(book.library, AccessPermission.library_book_request_create, null)) {
                actionButton.setText(R.string.request_info_request_book)
                actionButton.visibility = View.VISIBLE
            }
        }
    }

    private fun onActionClick() {
        val book = libraryBook ?: return
        val bundle = Bundle()
        bundle.putSerializable(Library::class.java.name, book.library)
        bundle.putSerializable(LibraryBook::class.java.name, book)
        bundle.putSerializable("LIBRARY_MY_MEMBERSHIP", member)
        val issue = bookIssue
        // The button only appears without an issue when the book is in, so this path is the
        // request screen.
        if (issue == null) {
            CommonActivity.launcher.launchFragmentWithBundleForResult(
                activity, BookRequestFragment::class.java, bundle,
                REQUEST_CODE_BOOK_REQUEST, R.string.request_info_request_book, true
            )
            return
        }
        bundle.putSerializable(LibraryBookIssue::class.java.name, issue)
        // The issue's borrower goes under the LibraryMember key. The viewer's own membership is
        // under "LIBRARY_MY_MEMBERSHIP".
        bundle.putSerializable(LibraryMember::class.java.name, issue.library_member)
        if (isMyIssue(issue)) {
            CommonActivity.launcher.launchFragmentWithBundleForResult(
                activity, BookIssueReturnFragment::class.java, bundle,
                REQUEST_CODE_WANT_TO_RETURN, R.string.request_info_want_to_return, true
            )
        } else {
            CommonActivity.launcher.launchFragmentWithBundleForResult(
                activity, BookIssueReminderFragment::class.java, bundle,
                REQUEST_CODE_REMIND_TO_RETURN, R.string.request_info_remind_to_return, true
            )
        }
    }

    /**
     * A new request or an announced return comes back with the updated object, which the box then
     * shows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled screen leaves the shown state unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CODE_BOOK_REQUEST -> {
                // A missing or mistyped result clears the request, which brings the request button
                // back.
                bookRequest = data?.getSerializableExtra(LibraryBookRequest::class.java.name) as? LibraryBookRequest
                showInfo()
            }
            REQUEST_CODE_WANT_TO_RETURN -> {
                // If the result carries no issue, the current one is kept.
                bookIssue = data?.getSerializableExtra(LibraryBookIssue::class.java.name) as? LibraryBookIssue ?: bookIssue
                showInfo()
            }
        }
    }
}
