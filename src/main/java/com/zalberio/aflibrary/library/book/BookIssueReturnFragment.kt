/*
 * Shows one book issue and sends a request to return it. onCreate reads the LibraryBookIssue from
 * the fragment arguments and takes the book, member and library from it. onViewCreated passes the
 * book and member to two child header fragments and ticks the reading-finished box when the issue
 * already has a finish date. The save menu item calls returnBook, which writes the dates onto the
 * same issue object and sends it through LibraryBookIssueRepository. On success, returnCallback
 * hands that updated issue back to the calling activity and closes it.
 */
package com.zalberio.aflibrary.library.book

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.extensions.showToast
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.members.LibraryBookIssueRepository
import com.zalberio.aflibrary.library.models.LibraryBookIssue
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.models.LibraryBook
import java.text.SimpleDateFormat
import java.util.Calendar

class BookIssueReturnFragment: Fragment() {


    /**
     * Filled only in onCreate from the issue; all stay null when no issue was passed.
     */
    private var book: LibraryBook? = null
    private var issue: LibraryBookIssue? = null
    private var member:LibraryMember? = null
    private var library:Library? = null

    /**
     * Assigned in onViewCreated, so they must not be read before the view exists.
     */
    private lateinit var bookHeaderFragment: LibraryBookHeaderFragment
    private lateinit var memberHeaderFragment: LibraryBookIssueMemberHeaderFragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_book_issue_return_for_member, container, false);
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val bundle = LibraryArgs.companion.getLibraryArguments(this)


        // The safe cast gives null when the key is missing or holds another type; the rest of the
        // fragment then binds and sends nothing.
        issue = bundle.getSerializable(LibraryBookIssue::class.java.name) as? LibraryBookIssue
        issue?.let{
            library = it.getLibrary_book()?.getLibrary()
            book = it.getLibrary_book()
            member = it.getLibrary_member()
        }


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the layout has no child fragment with this id.
        bookHeaderFragment  =  childFragmentManager.findFragmentById(R.id.libraryBookHeaderFragment) as LibraryBookHeaderFragment
        book?.let{
            bookHeaderFragment.bindLibraryBook(it)
        }
        memberHeaderFragment   =       childFragmentManager.findFragmentById(R.id.libraryBookIssueMemberHeaderFragment) as LibraryBookIssueMemberHeaderFragment

        // Called even when member is null, so the header fragment has to accept null.
        memberHeaderFragment.bindMember(member)

        // With no issue the box keeps whatever state the layout gives it.
        issue?.let {
            view.findViewById<CheckBox>(R.id.finishReadingFinished).isChecked  = false;
            if (it.getReading_finished_at() != null) {
                view.findViewById<CheckBox>(R.id.finishReadingFinished).isChecked = true;
            }

        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_fragment_save_cancel, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> {
                returnBook()
            }
        }
        // Save is handled above but still passes to super, whose result is returned.
        return super.onOptionsItemSelected(item)
    }

    private fun returnBook(){

        // Throws if the fragment is no longer attached when save is tapped.
        val context: Context = this.context!!;
        val libraryBookIssueRepository = LibraryBookIssueRepository(context);


        issue?.let{ issue ->
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val dateFormatted = sdf.format(Calendar.getInstance().time)

            // A finish date that already exists is kept. Only a ticked box with no earlier date
            // gets today's date, and an unticked box clears it to null. view!! throws if the view
            // has been destroyed.
            issue.setReading_finished_at(if (view?.findViewById<CheckBox>(R.id.finishReadingFinished)!!.isChecked) (issue.getReading_finished_at() ?: dateFormatted) else null);
            // Always set to today in yyyy-MM-dd form, for example a four-digit year, then a
            // two-digit month and a two-digit day.
            issue.setWant_to_return_at(dateFormatted);
            libraryBookIssueRepository.wantToReturnBook(
                issue, returnCallback
            )
        }

    }



    /**
     * On success the issue, already changed by returnBook, goes into the result intent under its
     * class name, and the activity finishes with RESULT_OK. On error the errors are shown and the
     * screen stays open.
     */
    private val returnCallback = object : DataCallback<String> {
        override fun onDataResponse(data: String?, message: String?) {
            showToast(message, true)
            val intent1 = Intent()
            intent1.putExtra(
                LibraryBookIssue::class.java.name,
                issue
            )
            activity?.setResult(Activity.RESULT_OK, intent1)
            activity?.finish()
        }

        override fun onError(response: ErrorResponse?) {
            showErrors(response);
        }

    };

    companion object {

    }
}
