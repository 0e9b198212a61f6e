package com.zalberio.aflibrary.library.book

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs

/**
 * The page a reader opens for one library book. It hosts [LibraryBookDetailFragment] (cover, code,
 * tabs and the request/issue box from which the book is requested) with the Library, LibraryBook
 * and optional LibraryBookRequest this screen was opened with.
 */
class BookRequestHostFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_book_request_host, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated screen already has the detail page restored by the fragment manager.
        if (childFragmentManager.findFragmentById(R.id.bookRequestHostContainer) == null) {
            val detailFragment = LibraryBookDetailFragment()
            // The child gets whatever getLibraryArguments returns for the host. It therefore reads
            // the same entries the host was given, under the same keys.
            detailFragment.arguments = LibraryArgs.companion.getLibraryArguments(this)
            childFragmentManager.beginTransaction()
                .replace(R.id.bookRequestHostContainer, detailFragment)
                .commit()
        }
    }

    /**
     * CommonActivity hands results only to the fragment it hosts, so they are passed on to the
     * detail page, which launched the screens that return them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super runs first, so this fragment's own handling comes before the child's.
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded with the codes unchanged. When the container holds no fragment, the result is
        // dropped.
        childFragmentManager.findFragmentById(R.id.bookRequestHostContainer)
            ?.onActivityResult(requestCode, resultCode, data)
    }
}
