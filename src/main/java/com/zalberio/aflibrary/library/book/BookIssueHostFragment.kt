package com.zalberio.aflibrary.library.book

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.models.Library

/**
 * The "books" page of one library: it hosts [BookIssueDetailFragment], the library's book list,
 * for the Library this screen was opened with.
 */
class BookIssueHostFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_book_issue_host, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated screen already has the list restored by the fragment manager.
        if (childFragmentManager.findFragmentById(R.id.bookIssueHostContainer) == null) {
            // as? yields null when no Library was passed, and newInstance receives that null.
            val library = LibraryArgs.companion.getLibraryArguments(this)
                .getSerializable(Library::class.java.name) as? Library
            childFragmentManager.beginTransaction()
                .replace(R.id.bookIssueHostContainer, BookIssueDetailFragment.newInstance(library))
                .commit()
        }
    }

    /**
     * CommonActivity hands results only to the fragment it hosts, so they are passed on to the
     * book list, which launched the add and edit screens that return them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super runs first. The child then gets the same request code, result code and data
        // unchanged.
        super.onActivityResult(requestCode, resultCode, data)
        // Nothing is forwarded when the container holds no fragment, and the result is then
        // dropped.
        childFragmentManager.findFragmentById(R.id.bookIssueHostContainer)
            ?.onActivityResult(requestCode, resultCode, data)
    }
}
