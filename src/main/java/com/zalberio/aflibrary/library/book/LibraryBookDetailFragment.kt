/*
 * Shows one library book as a header, request/issue info and code panels plus a row of swipeable
 * tabs, and offers issue, return and edit actions in the options menu. Arguments read in onCreate
 * set the book, the member and an optional issue. onViewCreated then calls populateTabs, which
 * builds the tab list, wires the pager to the sliding tab strip and binds the three panel
 * fragments. Menu items are removed according to permission checks against LibrarySession. Actions
 * open other screens for a result, and edits returned through onActivityResult replace the book
 * and rebuild the tabs.
 */
package com.zalberio.aflibrary.library.book

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.adapters.TabPagerAdapter
import com.zalberio.afcommonlibrary.models.TopMenuItem
import com.zalberio.afcommonlibrary.models.UserPrefs
import com.zalberio.afcommonlibrary.slidingtab.SlidingTabView
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.auth.models.AccessPermission
import com.zalberio.aflibrary.book.BookEditFragment
import com.zalberio.aflibrary.book.BookInfoFragment
import com.zalberio.aflibrary.book.BookSummaryFragment
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.models.LibraryBookIssue
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.models.Book
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.models.LibraryBook
import com.zalberio.aflibrary.session.LibrarySession
import java.util.ArrayList

class LibraryBookDetailFragment : Fragment() {

    /**
     * Current book. onCreate replaces it with the issue's book when an issue is passed, and
     * onActivityResult replaces it with an edit result, after which the tabs are rebuilt.
     */
    private var libraryBook: LibraryBook? = null
    private lateinit var mDemoCollectionPagerAdapter : TabPagerAdapter
    private lateinit var mLibraryBookHeaderFragment:LibraryBookHeaderFragment
    private lateinit var mLibraryBookCodeFragment:LibraryBookCodeFragment
    private lateinit var mLibraryBookRequestAndIssueInfoFragment: LibraryBookRequestAndIssueInfoFragment
    /**
     * Tab list handed to the pager adapter. populateTabs clears and refills it, and
     * addDonorMenuItem appends to it afterwards.
     */
    private val menuItems = ArrayList<TopMenuItem>()

    private var libraryMember:LibraryMember?=null
    private var bookIssue:LibraryBookIssue?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the action menu never appears.
        setHasOptionsMenu(true)

        val arguments= LibraryArgs.companion.getLibraryArguments(this)
        libraryBook =
            arguments.getSerializable(LibraryBook::class.java.name) as? LibraryBook
        // The membership comes from the arguments when present, else from the session. The session
        // only takes this value when it holds no member yet.
        libraryMember =    arguments.getSerializable("LIBRARY_MY_MEMBERSHIP") as? LibraryMember
        libraryMember= libraryMember ?:LibrarySession.Companion.member
        LibrarySession.Companion.member= LibrarySession.Companion.member?: libraryMember

        // When an issue is passed, its book replaces whatever book the arguments held.
        bookIssue =  arguments.getSerializable(LibraryBookIssue::class.java.name) as? LibraryBookIssue
        bookIssue?.let{
            libraryBook=it.library_book
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_library_book_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateTabs()
    }

    /**
     * Adds the donor tab last, after the adapter already exists, so the adapter must be notified
     * of the change. The tab shows when the user has donor-info permission on the book's library,
     * or failing that when the book marks its donation info as public. Any exception is printed
     * and the tab is left out.
     */
    private fun addDonorMenuItem(){
        try {
            if (!LibrarySession.Companion.checkLibraryPermission(libraryBook?.library, AccessPermission.book_donor_info_view, null)){
                if (!(libraryBook?.is_public_donated_info()!!)){
                    return
                }
            }

            val fragment = BookDetailsFragment.factory.newInstance(libraryBook)
            val title = getString(R.string.donated_by)
            menuItems.add(TopMenuItem(fragment, title, null, null))
            mDemoCollectionPagerAdapter.notifyDataSetChanged()
        }
        catch (ex:Exception){ex.printStackTrace()}

    }

    /**
     * Rebuilds every tab from scratch, so it can run again after an edit. Tab order is requests
     * and issue history (only with issue-create permission), then summary (only when its text is
     * non-empty), then specification, then the donor tab. It needs the view, so it can only run
     * from onViewCreated onward.
     */
    private fun populateTabs(){
        menuItems.clear()

        // The issue tabs are checked against the member's library, while the menu checks use the
        // book's library.
        if (LibrarySession.Companion.checkLibraryPermission(libraryMember?.library, AccessPermission.library_book_issue_create, null)){

            val warningFragment = LibraryBookRequestFragment.FACTORY.createInstance(libraryBook?.library, libraryBook)
            val warnings = getString(R.string.requests)
            menuItems.add(TopMenuItem(warningFragment, warnings, null, null))

            val issueFragment= LibraryBookIssueListFragment.newInstance(libraryBook?.library, libraryBook)
            menuItems.add(TopMenuItem(issueFragment, getString(R.string.isshed_history), null, null))
        }

        if (!libraryBook?.book?.summary.isNullOrEmpty()) {
            val summaryFragment= BookSummaryFragment.Companion.newInstance(libraryBook?.book)
            val summary=getString(R.string.summary)
            menuItems.add(TopMenuItem(summaryFragment, summary, null, null))
        }


        val introFragment= BookInfoFragment.Companion.newInstance(libraryBook?.book)
        val intro=getString(R.string.specification)
        menuItems.add(TopMenuItem(introFragment, intro, null, null))

        // The tab fragments belong to this fragment's child manager, so they are restored and
        // removed together with this page rather than with the activity.
        mDemoCollectionPagerAdapter = TabPagerAdapter(childFragmentManager, menuItems)
        val pager = requireView().findViewById<ViewPager>(R.id.pager)
        pager.adapter = mDemoCollectionPagerAdapter

        requireView().findViewById<SlidingTabView>(R.id.sliding_tabs).setDividerColors(intArrayOf(
            ContextCompat.getColor(
                requireActivity(),
                R.color.colorPrimary
            )
        ) )

        requireView().findViewById<SlidingTabView>(R.id.sliding_tabs).setTextColor(
            ContextCompat.getColor(
                activity!!,
                R.color.colorPrimary
            )
        )

        requireView().findViewById<SlidingTabView>(R.id.sliding_tabs).setSelectedIndicatorColors(intArrayOf(
            ContextCompat.getColor(
                activity!!,
                R.color.colorPrimary
            )
        ))

        // The strip reads its tabs from the pager, so the pager's adapter has to be set before
        // this call.
        requireView().findViewById<SlidingTabView>(R.id.sliding_tabs).setViewPager(requireView().findViewById(R.id.pager))

        // The three panels are child fragments declared in the layout by id. The cast fails if the
        // layout lacks one of them.
        mLibraryBookHeaderFragment= (childFragmentManager.findFragmentById(R.id.header) as LibraryBookHeaderFragment)
        mLibraryBookHeaderFragment.bindLibraryBook(libraryBook)

        mLibraryBookRequestAndIssueInfoFragment= (childFragmentManager.findFragmentById(R.id.request_info) as LibraryBookRequestAndIssueInfoFragment)
        mLibraryBookRequestAndIssueInfoFragment.bindBookInfo(libraryBook, libraryMember)

        mLibraryBookCodeFragment= (childFragmentManager.findFragmentById(R.id.code) as LibraryBookCodeFragment)
        mLibraryBookCodeFragment.bindBook(libraryBook)

        addDonorMenuItem()


    }

    /**
     * Starts from the full inflated menu and removes what the user may not use. With no book,
     * nothing is removed. With a book but no member, the issue, return and edit items are all
     * removed.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.library_book_detail, menu)

            if (libraryBook!=null) {
                if (libraryMember != null) {
                    // For an issued book, the collect permission keeps the return item and drops
                    // new issue. Without that permission, return is dropped instead.
                    if (libraryBook!!.book_issue_id != null) {

                        if (LibrarySession.Companion.checkLibraryPermission(
                                libraryBook?.library, AccessPermission.library_book_collect, null)){
                            menu.removeItem(R.id.new_book_issue)
                        }
                        else menu.removeItem(R.id.return_book)

                    } else {

                        // Example: for a book that is not issued, where the member has
                        // issue-create but not collect permission, return is removed here and
                        // again below, and new issue stays.
                        if (LibrarySession.Companion.checkLibraryPermission(
                                libraryBook?.library, AccessPermission.library_book_issue_create, null)){
                            menu.removeItem(R.id.return_book)
                        }
                        else {
                            menu.removeItem(R.id.new_book_issue)
                        }

                        if (!LibrarySession.Companion.checkLibraryPermission(
                                libraryBook?.library, AccessPermission.library_book_collect, null)){
                            menu.removeItem(R.id.return_book)
                        }

                    }
                    if (!LibrarySession.Companion.checkLibraryPermission(
                            libraryBook?.library, AccessPermission.library_book_edit, null)) {
                        menu.removeItem(R.id.edit_book)
                    }
                } else {
                    menu.removeItem(R.id.new_book_issue)
                    menu.removeItem(R.id.return_book)
                    menu.removeItem(R.id.edit_book)
                }

                // The admin edit item is removed only for a signed-in user who lacks the global
                // book edit permission. With no user, it stays.
                val userPrefs= UserPrefs.get(activity)
                if (userPrefs!=null && userPrefs.user!=null){

                    if (!LibrarySession.Companion.checkPermission(
                            AccessPermission.book_edit, null)) {
                        menu.removeItem(R.id.admin_edit_book)
                    }
                }
            }

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Each action puts its data in a bundle keyed by class names and starts the target screen for
     * a result. Codes 90 and 808 are the ones read back in onActivityResult. The super result is
     * returned in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId==R.id.new_book_issue) {
          val bundle=Bundle()
          bundle.putSerializable(LibraryBook::class.java.name, libraryBook)
          bundle.putSerializable(Library::class.java.name, libraryBook?.library)
          bundle.putSerializable(LibraryMember::class.java.name, libraryMember)

          CommonActivity.launcher.launchFragmentWithBundleForResult(
              activity, LibraryBookNewIssueFragment::class.java,
              bundle,
              500,
              R.string.issue_book,
              true)

        }
        else if (item.itemId==R.id.return_book) {
            val bundle=Bundle()
            bundle.putSerializable(Library::class.java.name, libraryBook?.library)
            bundle.putSerializable(LibraryBook::class.java.name, libraryBook)
            bundle.putSerializable(LibraryBookIssue::class.java.name, libraryBook)

            CommonActivity.launcher.launchFragmentWithBundleForResult(
                activity, LibraryBookIssueFragment::class.java,
                bundle,
                501,
                R.string.collect_book,
                true)

        }
        else if (item.itemId==R.id.admin_edit_book) {
            val bundle=Bundle()
            bundle.putSerializable(Book::class.java.name, libraryBook?.book)
            CommonActivity.launcher.launchFragmentWithBundleForResult(
                activity, BookEditFragment::class.java,
                bundle,
                90,
                R.string.edit_book,
                true) }
        else if (item.itemId==R.id.edit_book) {
            val bundle=Bundle()
            bundle.putSerializable(Library::class.java.name, libraryBook?.library)
            bundle.putSerializable(LibraryBook::class.java.name, libraryBook)
            // Uses the same membership key that onCreate reads.
            bundle.putSerializable("LIBRARY_MY_MEMBERSHIP", libraryMember)
            CommonActivity.launcher.launchFragmentWithBundleForResult(
                activity, LibraryBookEditFragment::class.java,
                bundle,
                808,
                R.string.edit_book,
                true)

        }

        return super.onOptionsItemSelected(item)
    }
    /**
     * The info panel receives every result first, whatever the code. Only successful results are
     * handled further here: code 90 puts the returned Book into the current book, and code 808
     * swaps in the returned LibraryBook. Both then rebuild the tabs so the new data shows. Other
     * codes, such as 500 and 501, get no further handling here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mLibraryBookRequestAndIssueInfoFragment.onActivityResult(requestCode, resultCode, data)
        if (resultCode== Activity.RESULT_OK){

            if (requestCode==90){
                libraryBook?.book=  data?.getSerializableExtra(Book::class.java.name) as Book?
                populateTabs()
            }
            else if (requestCode==808){
                val intent = data

                libraryBook=
                    intent?.getSerializableExtra(LibraryBook::class.java.name) as LibraryBook?
                populateTabs()

            }

        }
    }
    companion object Factory {
        /**
         * Stores each value under the key that onCreate reads, so the book and membership reach
         * the fragment through its arguments bundle.
         */
        fun newInstance(
            library:Library?,
            libraryBook: LibraryBook?,
            membership:LibraryMember?
        ): LibraryBookDetailFragment {
            val fragment = LibraryBookDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable(Library::class.java.name, library)
            bundle.putSerializable(LibraryBook::class.java.name, libraryBook)
            bundle.putSerializable("LIBRARY_MY_MEMBERSHIP",membership)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
