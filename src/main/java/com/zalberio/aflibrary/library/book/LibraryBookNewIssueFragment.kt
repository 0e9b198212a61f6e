/*
 * Builds a screen for issuing one library book to one member. onCreate reads the library, an
 * optional book code, book, member and book request from the arguments, and onViewCreated wires
 * the code fields, scanner and search buttons, header child fragments and a default reading range.
 * A book or member is chosen by a typed code lookup, by a scanner or list screen whose result
 * returns through onActivityResult, or by the arguments, and each choice is kept in a field and
 * bound to its header fragment. The submit menu item packs the current book, member, date range
 * and request ids into one body for LibraryBookIssueRepository.
 */
package com.zalberio.aflibrary.library.book

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.extensions.hideKeyboard
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.extensions.EditableExtensionsKt.stringToEditable
import com.zalberio.afcommonlibrary.util.EditTextLengthLimiter
import com.zalberio.afcommonlibrary.util.ErrorDisplay
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.insides.models.DateRange
import com.zalberio.aflibrary.library.insides.models.DateRangeType
import com.zalberio.aflibrary.library.member.book.MemberBookFragment
import com.zalberio.aflibrary.library.member.book.MemberBookOtherFragment
import com.zalberio.aflibrary.library.members.LibraryBookIssueRepository
import com.zalberio.aflibrary.library.members.LibraryBookRepository
import com.zalberio.aflibrary.library.members.LibraryMemberApi
import com.zalberio.aflibrary.library.members2.LibraryMemberListFragment
import com.zalberio.aflibrary.library.members2.LibraryMemberTabsFragment
import com.zalberio.aflibrary.library.models.LibraryBookIssue
import com.zalberio.aflibrary.library.models.LibraryBookIssueHttpRequestBody
import com.zalberio.aflibrary.library.models.LibraryBookRequest
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.models.LibraryBook
import com.zalberio.aflibrary.qrscanner.QrResultFragment
import com.zalberio.aflibrary.session.LibrarySession
import com.zalberio.aflibrary.utils.fragments.DateRangeMaskedEditTextFragment
import com.zalberio.aflibrary.utils.fragments.DateRangeTypeFragment
import com.zalberio.aflibrary.views.helpers.LibraryCodeTextFormatter
import java.util.Calendar

class LibraryBookNewIssueFragment :Fragment() {
    /**
     * Code passed in as the BOOK_CODE argument; when set, onViewCreated fills the book field with
     * it and looks the book up at once.
     */
    private var bookCode:String? = null
    /**
     * Currently selected book, set from the arguments, a book request, a code or id lookup, or a
     * returned screen result; its id is what submit sends.
     */
    private  var book: LibraryBook? = null
    /**
     * Currently selected member, set from the arguments, a book request, a member lookup, the
     * member scanner or the member list; its id is what submit sends.
     */
    private var  member:LibraryMember?=null
    private lateinit var bookHeaderFragment: LibraryBookHeaderFragment
    private lateinit var memberHeaderFragment: LibraryBookIssueMemberHeaderFragment
    /**
     * Bound alongside the book header whenever a book that is not already issued arrives.
     */
    private var bookCodeFragment: LibraryBookCodeFragment? = null
    /**
     * A fresh, empty issue object that this class never reassigns; it is only put into the bundles
     * for the scanner, member list and detail screens.
     */
    private var bookIssue: LibraryBookIssue =  LibraryBookIssue()
    /**
     * When present, onCreate takes the member and book from it, onViewCreated takes the reading
     * dates from it, and submit sends its id.
     */
    private var bookRequest: LibraryBookRequest? = null

    // data callback for a book  search
    private val bookCallback:DataCallback<LibraryBook> = object:DataCallback<LibraryBook>{
        override fun onDataResponse(bookRetrieved: LibraryBook?, message: String?) {
           this@LibraryBookNewIssueFragment.book = bookRetrieved
            this@LibraryBookNewIssueFragment.book?.let {
                // A book that already has a book_issue_id is on loan, so it is kept in the book
                // field but reported as an error on the code field instead of being bound to the
                // header and code fragments.
                if(it.book_issue_id!=null){
                    ErrorDisplay.showMessage(activity, getString(R.string.library_book_already_issued),false)
                    requireView().findViewById<TextInputEditText>(R.id.libraryBookIssueFragment3BookCode).error = getString(R.string.library_book_already_issued)
                }
                else{
                    bookHeaderFragment.bindLibraryBook(it)
                    bookCodeFragment?.bindBook(it)
                }

            }
            // The keyboard is hidden whether or not a book came back, since a lookup has ended
            // either way.
            this@LibraryBookNewIssueFragment.hideKeyboard()
        }

        override fun onError(errors: ErrorResponse?) {
            // Lookup errors go to the general error display rather than through the field view map
            // that submit uses.
            this@LibraryBookNewIssueFragment.showErrors(errors)
        }
    }

    // selected reading date range
    private var dateRange: DateRange?=null

    /**
     * Resolved in onCreate from the arguments or the session; it supplies the library id for every
     * lookup and submit, the maximum code lengths, and the reading-day limit for the default
     * range.
     */
    private var library: Library? = null


    // applies the book code filter when the field loses focus
    private val bookCodeFocusListener = View.OnFocusChangeListener{v,hasFocus->
        onBookCodeFocusChanged(v,hasFocus)
    }

    // applies the member code filter when the field loses focus
    private val memberCodeFocusListener =  View.OnFocusChangeListener{v,hasFocus->
        onMemberCodeFocusChanged(v,hasFocus)
    }


    /**
     * Rebinding the member code filter needs the view and the library. A failure is only printed,
     * so losing focus never crashes the screen.
     */
    private fun onMemberCodeFocusChanged(v:View?,hasFocus: Boolean){
        if(!hasFocus) {
            try {
            updateMemberCodeFilter()

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * From API level 24 the menu is anchored at the view's x and y plus its layout width and
     * height. Older levels only offer the anchorless overload.
     */
    private fun showBookContextMenu(view:View){
        // For example, a view at x 100 and y 20 whose layout params give a width and height of 48
        // gets its menu at 148, 68.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.showContextMenu(
                view.x + view.layoutParams.width,
                view.y + view.layoutParams.height
            )
        } else {
            view.showContextMenu()
        }
       }

    /**
     * Same placement rule as showBookContextMenu, applied to the member options icon, whose
     * registered view makes onCreateContextMenu inflate the member menu.
     */
    private fun showMemberContextMenu(view:View){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.showContextMenu(
                view.x + view.layoutParams.width,
                view.y + view.layoutParams.height
            )
        } else {
            view.showContextMenu()
        }
    }

    /**
     * The current issue is passed to the scanner, and the result returns under request code 807
     * with a LibraryMember extra.
     */
    private fun launchMemberScanner(view: View){
       // launch member scanner
        val argsForScanner = LibraryArgs.companion.createLibraryArguments(library!!)
        // let on this non-null value always runs, so the issue object is always in the bundle
        // under the LibraryBookIssue class name.
        bookIssue.let {
            argsForScanner.putSerializable(LibraryBookIssue::class.java.name, it)
        }
        CommonActivity.launchFragmentWithBundleForResult(
            activity,
            QrResultFragment::class.java,
            argsForScanner,
            807,
            R.string.library_scan_member_code,
            true)
    }

 /**
  * The member code filter is rebound before the code is read, so the lookup uses the library's
  * formatting. With no library, no request is made.
  */
 private fun searchMember(view:View){
     // The same view is fetched twice, once as an EditText for the formatter and once below as a
     // TextInputEditText to read its text; both use the same id.
     val memberCode:EditText = requireView().findViewById(R.id.libraryBookIssueFragment3MemberCode)
     LibraryCodeTextFormatter.formatMemberCode(memberCode, library)
     val myLibrary = this@LibraryBookNewIssueFragment.library
     if(myLibrary!=null) {
         // A new LibraryMemberApi is built for each search. The callback stores whatever comes
         // back, including null, as the member and rebinds the header with it, so a lookup that
         // finds nothing empties the header.
         LibraryMemberApi(requireContext()).showMember(
             myLibrary.id,
             requireView().findViewById<TextInputEditText>(R.id.libraryBookIssueFragment3MemberCode).text.toString(),
             object : DataCallback<LibraryMember> {
                 override fun onDataResponse(memberRetrieved: LibraryMember?, message: String?) {
                     this@LibraryBookNewIssueFragment.member = memberRetrieved
                     memberHeaderFragment.bindMember(member)
                     this@LibraryBookNewIssueFragment.hideKeyboard()
                 }

                 override fun onError(errors: ErrorResponse?) {
                     this@LibraryBookNewIssueFragment.showErrors(errors)
                 }

             })
     }
 }
    /**
     * The chosen member comes back under request code 600 as a LibraryMember extra.
     */
    private fun launchIssuedBooks(view:View){
      // Throws if onCreate resolved no library from either the arguments or the session.
      val args = LibraryArgs.companion.createLibraryArguments(library!!)
        args.putSerializable(LibraryBookIssue::class.java.name, bookIssue)
        // The member picked from the list replaces any member chosen earlier by lookup or scanner,
        // through the 600 branch of onActivityResult.
        CommonActivity.launchFragmentWithBundleForResult(
            requireActivity(), LibraryMemberListFragment::class.java,
            args,
            600,
            R.string.library_members,
            true
        )
    }

    private fun onClearBookClicked(view: View){
        clearBook()
    }

    private fun onClearMemberClicked(view: View){
        clearMember()
    }

    /**
     * The detail screen returns a LibraryBook extra under request code 700, handled like a scanner
     * result.
     */
    private fun launchBookReturn(view: View){
     val args = LibraryArgs.companion.createLibraryArguments(library!!)
        args.putSerializable(LibraryBookIssue::class.java.name, bookIssue)
        CommonActivity.launchFragmentWithBundleForResult(
            requireActivity(),
            BookIssueDetailFragment::class.java,
            args,
            700,
            R.string.library_book_issue_detail,
            true
        )
    }

    /**
     * Mirrors the member search: bind the code filter first, then look up by the field's current
     * text. Results arrive through bookCallback.
     */
    private fun searchBookByCode(view:View){
        val bookCode:EditText = requireView().findViewById(R.id.libraryBookIssueFragment3BookCode)
        LibraryCodeTextFormatter.formatBookCode(bookCode,library)
        // The text is read after the formatter has run, so the lookup uses the field as
        // LibraryCodeTextFormatter left it.
        fetchBookByCode(library?.id,requireView().findViewById<TextInputEditText>(R.id.libraryBookIssueFragment3BookCode).text.toString())
    }

    /**
     * The book scanner result returns under request code 806 with a LibraryBook extra.
     */
    private fun launchBookScanner(view:View){
        // Works like launchMemberScanner apart from request code 806 and the title; the returned
        // book is handled by the 806 branch of onActivityResult.
        val bArgs = LibraryArgs.companion.createLibraryArguments(library!!)
        bookIssue.let {
            bArgs.putSerializable(LibraryBookIssue::class.java.name, bookIssue)
        }

        CommonActivity.launchFragmentWithBundleForResult(
            activity,
            QrResultFragment::class.java,
            bArgs,
            806,
            R.string.library_scan_book_code,
            true)
    }

    /**
     * requireView throws if the fragment has no view, which is one of the failures the focus
     * handler catches and prints.
     */
    private fun updateBookCodeFilter() {
        LibraryCodeTextFormatter.formatBookCode(requireView().findViewById(R.id.libraryBookIssueFragment3BookCode),this.library)

    }


    /**
     * Rebinds the member field's formatting to the current library; called only from the member
     * focus handler.
     */
    private fun updateMemberCodeFilter(){
        LibraryCodeTextFormatter.formatMemberCode(requireView().findViewById(R.id.libraryBookIssueFragment3MemberCode),this.library)
    }

    /**
     * Same rule as the member field: the book code filter is reapplied on focus loss, and any
     * exception is printed and ignored.
     */
    private fun onBookCodeFocusChanged(view: View?, hasFocus: Boolean){
     if(!hasFocus){
            try {
                updateBookCodeFilter()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Used by the reset menu item; it clears book and member but leaves the reading date range as
     * it was.
     */
    private fun resetFields(){
        clearBook()
        clearMember()
    }

    /**
     * Text, error, stored book and header are all reset together, so the header never shows a book
     * that the field no longer holds.
     */
    private fun clearBook(){
        requireView().findViewById<TextInputEditText>(R.id.libraryBookIssueFragment3BookCode).setText(
            stringToEditable(
                ""
            )
        )
        // Clearing the error matters when the last lookup marked this field with the
        // already-issued message.
        requireView().findViewById<TextInputEditText>(R.id.libraryBookIssueFragment3BookCode).error = null
        book = null
        bookHeaderFragment.bindLibraryBook(book)
    }

    /**
     * The member side is reset the same way: field, error, stored member and header.
     */
    private fun clearMember(){
        requireView().findViewById<TextInputEditText>(R.id.libraryBookIssueFragment3MemberCode).setText(
            stringToEditable(
                ""
            )
        )
        // Removes any error left on this field, such as one routed here by a failed submit through
        // the field view map.
        requireView().findViewById<TextInputEditText>(R.id.libraryBookIssueFragment3MemberCode).error = null
        member =null
        memberHeaderFragment.bindMember(member)
    }

    private fun fetchBookByCode(libraryId:String?,code:String?){
        // A stale error from an earlier lookup is cleared before the new request starts.
        requireView().findViewById<TextInputEditText>(R.id.libraryBookIssueFragment3BookCode).error = null
        // A new repository is built for each request and given the book loader, and the result
        // comes back through bookCallback.
        LibraryBookRepository(requireContext()).getBookByCode(libraryId,code,bookCallback,requireView().findViewById<ProgressBar>(R.id.libraryBooksFragmentLoader))
    }

    /**
     * Used when a scanner or detail result carries only an id; the full record then arrives
     * through bookCallback, so it gets the same already-issued check as a lookup by code.
     */
    private fun fetchBookById(libraryId:String?,id:String?){
        LibraryBookRepository(requireContext()).getBookById(libraryId,id,bookCallback,requireView().findViewById<ProgressBar>(R.id.libraryBooksFragmentLoader))
    }

// maps request field names to their views for error display
private fun buildFieldViewMap():HashMap<String, View?>{
    // Only book_code and member_code are mapped; these keys must match the field names used in the
    // error response for the errors to land on the inputs.
    val viewMap = HashMap<String,View?>()
    viewMap.put("book_code", requireView().findViewById(R.id.libraryBookIssueFragment3BookCode))
    viewMap.put("member_code",requireView().findViewById(R.id.libraryBookIssueFragment3MemberCode))
    return viewMap
}

/**
 * Ids are set only for a book, member or request that is present; a missing one stays unset in the
 * body. Dates are sent as yyyy-MM-dd.
 */
private fun buildIssueRequestBody():LibraryBookIssueHttpRequestBody{
    val requestBody:LibraryBookIssueHttpRequestBody = LibraryBookIssueHttpRequestBody()
    book?.let {
     requestBody.library_book_id = it.id
    }

    member?.let {
        requestBody.library_member_id = it.id
    }

    // Both ends come from the same stored range, so they always belong to one selection, whether
    // the default, the book request's dates or the user's pick.
    requestBody.reading_starts_at = dateRange?.getFromDate("yyyy-MM-dd")
    requestBody.reading_ends_at = dateRange?.getToDate("yyyy-MM-dd")
    // Links the new issue to the request it fulfils when the screen was opened with one.
    bookRequest?.let {
        requestBody.book_request_id = it.id
    }
    return requestBody
}

   /**
    * The body is built when submit is pressed, so it reflects the current selections and date
    * range.
    */
   private fun submitIssue(){
       LibraryBookIssueRepository(context).createBookIssue(
           library?.id,
           buildIssueRequestBody(),
           object : DataCallback<LibraryBookIssue> {
               override fun onDataResponse(response: LibraryBookIssue?, message: String?) {
                   // On success the server message is shown and the hosting activity's result is
                   // set to OK, but the screen stays open.
                   ErrorDisplay.showMessage(activity, message, true)
                   activity?.setResult(Activity.RESULT_OK)
               }

               override fun onError(errors: ErrorResponse?) {
                   // Field errors are routed to the book and member code inputs through the view
                   // map.
                   errors?.showErrors(activity, buildFieldViewMap())
               }
           }
       )
   }



    // request codes: 806 book scanner, 807 member scanner, 600 member list, 700 book issue detail
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are applied only on RESULT_OK. A cancelled scan or list leaves the current
        // selection untouched.
        if (requestCode == 806 && resultCode == Activity.RESULT_OK) {
            // The as? cast sets book to null for a missing or wrongly typed extra, and the let
            // below then does nothing.
            this.book = data?.getSerializableExtra(LibraryBook::class.java.name) as? LibraryBook
            this.book?.let {
                // A result carrying neither the nested book nor the library is treated as holding
                // only an id, so the full record is fetched by id; otherwise the returned object
                // is bound as it is.
                if (it.book == null && it.library==null) {
                    // For example, a scanned result with id 42 and neither a nested book nor a
                    // library fetches id 42 in the current library, and bookCallback then binds
                    // the full record.
                    fetchBookById(library?.id, it.id)
                } else {
                    bookHeaderFragment.bindLibraryBook(this.book)
                    bookCodeFragment?.bindBook(this.book)
                }
            }

        }
        else if(requestCode == 807 && resultCode == Activity.RESULT_OK){
            // A missing or wrongly typed extra sets the member to null, which clears the header.
            this.member = data?.getSerializableExtra(LibraryMember::class.java.name) as? LibraryMember
            memberHeaderFragment.bindMember(this.member)
        }
       else if( requestCode == 600  && resultCode == Activity.RESULT_OK){
            // The member list result is applied exactly like the member scanner result in the 807
            // branch.
            this.member = data?.getSerializableExtra(LibraryMember::class.java.name) as? LibraryMember
            memberHeaderFragment.bindMember(this.member)
        }

        else if (requestCode == 700 && resultCode == Activity.RESULT_OK){

            // The book issue detail result follows the same id-only or full-record rule as the 806
            // branch.
            this.book = data?.getSerializableExtra(LibraryBook::class.java.name) as? LibraryBook
            this.book?.let {
                if (it.book == null && it.library==null) {
                    fetchBookById(library?.id, it.id)
                } else {
                    bookHeaderFragment.bindLibraryBook(it)
                    bookCodeFragment?.bindBook(this.book)
                }
            }

        }

        }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        val  args = Bundle()
        // Every context action receives the current library. Book actions read the book option
        // menu and member actions the member menu.
        args.putSerializable(Library::class.java.name,library)
        // Book items and member items are matched by two separate if chains, and each item id
        // matches at most one branch. The issue screen receives the book even when it is null,
        // while the request and member actions below need a selection.
        if(item.itemId == R.id.libraryActionOptionIssueBooksToMember){
            args.putSerializable(LibraryBook::class.java.name,book)
            CommonActivity.launchFragmentWithBundleForResult(
                requireActivity(),
                LibraryBookIssueFragment::class.java,
                args,
                501,
                R.string.library_issue_book,
                true
            )
        }
        else if ( item.itemId == R.id.libraryActionOptionBooksRequest){
            // The request screen opens only when a book is selected; otherwise the item does
            // nothing.
            book?.let {
                args.putSerializable(LibraryBook::class.java.name,it)
                CommonActivity.launchFragment(
                    activity,
                    BookRequestHostFragment::class.java,
                    args,
                    0,
                    true
                )
            }

        }

        // member related actions
        if(item.itemId == R.id.libraryActionOptionIssuedBooksToOthers){
            // The member actions open only when a member is selected.
            member?.let {
                 args.putSerializable(LibraryMember::class.java.name,it)
                 CommonActivity.launchFragment(
                     activity,
                     MemberBookOtherFragment::class.java,
                     args,
                     0,
                     true
                 )
            }
        }

        else if (item.itemId == R.id.libraryActionOptionIssuedBooksToMember){
            member?.let {
                args.putSerializable(LibraryMember::class.java.name,it)
                CommonActivity.launchFragment(
                    activity,
                    MemberBookFragment::class.java,
                    args,
                    0,
                    true
                )
            }
        }
        else if (item.itemId == R.id.libraryActionOptionDetailView){
            member?.let {
                args.putSerializable(LibraryMember::class.java.name,it)
                CommonActivity.launchFragment(
                    activity,
                    LibraryMemberTabsFragment::class.java,
                    args,
                    0,
                    true
                )
            }
        }

        return super.onContextItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected, which provide submit and
        // reset, would not be called.
        setHasOptionsMenu(true)
         val args:Bundle = LibraryArgs.companion.getLibraryArguments(this)
            // The library passed in the arguments wins, and the session library is used only when
            // none was passed. Later steps dereference it with !!, so one of the two must be
            // present.
            library = args.getSerializable(Library::class.java.name) as? Library ?: LibrarySession.Companion.getLibrary()
            bookCode = args.getString("BOOK_CODE")
            // The book and member arguments are read first and may then be replaced by the book
            // request below.
            book = args.getSerializable(LibraryBook::class.java.name) as? LibraryBook
            member = args.getSerializable(LibraryMember::class.java.name) as? LibraryMember
            bookRequest = args.getSerializable(LibraryBookRequest::class.java.name) as? LibraryBookRequest
            // A book request overrides any member and book passed separately, because the issue is
            // being made for that request.
            if(bookRequest!=null){
                // Either value may be null on the request, and then it clears a member or book
                // passed separately in the arguments.
                member = bookRequest?.library_member
                book = bookRequest?.library_book
            }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
      inflater.inflate(R.menu.library_book_issue_menu,menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       // The layout must contain every view and child fragment id that onViewCreated looks up, or
       // the lookups and casts there throw.
       return inflater.inflate(R.layout.library_book_issue_fragment2,container,false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.libraryActionOptionSubmit) {
            submitIssue()
        }
        else if (item.itemId == R.id.libraryActionOptionReset){
            resetFields()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both loaders start hidden; the book loader is then passed to each book lookup.
        requireView().findViewById<ProgressBar>(R.id.libraryBooksFragmentLoader).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.libraryMemberProgressLoader).visibility = View.GONE
       // The cast is unconditional, so a child fragment that is missing or of another type throws
       // here.
       val dateRangeFragment:DateRangeMaskedEditTextFragment = childFragmentManager.findFragmentById(R.id.libraryBookIssueFragment3DateRangeFragment) as DateRangeMaskedEditTextFragment
        val bookCodeFragment:LibraryBookCodeFragment = childFragmentManager.findFragmentById(R.id.libraryBookIssueFragment3BookCodeFragment) as LibraryBookCodeFragment
        // Kept in the nullable field so the book callback and results can bind the code fragment
        // later.
        this.bookCodeFragment = bookCodeFragment
         // The selected range replaces the stored one, and that stored range is what the submit
         // body reads.
         dateRangeFragment.setListener(object:DateRangeTypeFragment.DateRangeListener{
             override fun onDateRangeSelected(range: DateRange, dateRangeType: DateRangeType?) {
                 this@LibraryBookNewIssueFragment.dateRange = range
             }
         })
        // Registration lets onCreateContextMenu inflate the book options menu for this icon, and a
        // plain click opens it through showBookContextMenu.
        registerForContextMenu(requireView().findViewById<View>(R.id.libraryBookIssueFragment3BookOptions))
        requireView().findViewById<ImageView>(R.id.libraryBookIssueFragment3BookOptions).setOnClickListener{
            showBookContextMenu(it)
        }
        requireView().findViewById<ImageView>(R.id.libraryBookIssueFragment3ClearBook).setOnClickListener{
            onClearBookClicked(it)
        }
        registerForContextMenu(requireView().findViewById<View>(R.id.libraryBookIssueFragment3MemberOptions))
        requireView().findViewById<ImageView>(R.id.libraryBookIssueFragment3MemberOptions).setOnClickListener{
            showMemberContextMenu(it)
        }
        requireView().findViewById<ImageView>(R.id.libraryBookIssueFragment3ClearMember).setOnClickListener{
            onClearMemberClicked(it)
        }
        // The header fragments are resolved here, after the view exists. Callbacks that run before
        // this point would hit uninitialised lateinit fields.
        bookHeaderFragment = childFragmentManager.findFragmentById(R.id.libraryBookIssueFragment3BookHeaderFragment) as LibraryBookHeaderFragment
        memberHeaderFragment = childFragmentManager.findFragmentById(R.id.libraryBookIssueFragment3MemberHeaderFragment) as LibraryBookIssueMemberHeaderFragment
        // The focus listener rebinds the book code formatting each time the user leaves this
        // field.
        requireView().findViewById<TextInputEditText>(R.id.libraryBookIssueFragment3BookCode).onFocusChangeListener = bookCodeFocusListener
        // The code fields are capped at the library's configured code lengths, so entry cannot run
        // past the length the lookup expects.
        EditTextLengthLimiter.setMaxLength(requireView().findViewById<EditText>(R.id.libraryBookIssueFragment3BookCode),library!!.book_code_length)
        requireView().findViewById<TextInputEditText>(R.id.libraryBookIssueFragment3MemberCode).onFocusChangeListener = memberCodeFocusListener
        EditTextLengthLimiter.setMaxLength(requireView().findViewById<EditText>(R.id.libraryBookIssueFragment3MemberCode),library!!.member_code_length)
        // The default reading period starts now and ends max_days_to_read_a_book days later; with
        // a limit of 14, today plus 14 calendar days. A null limit throws here.
        val fromDate = Calendar.getInstance().time
        val toDateCalender = Calendar.getInstance()
        toDateCalender.add(Calendar.DATE,library!!.max_days_to_read_a_book!!)
        val toDate = toDateCalender.time
        dateRange =  DateRange(fromDate,toDate)
        // When a book request is present, its own reading dates replace the default range with
        // dates parsed as yyyy-MM-dd.
        bookRequest?.let{
            // This replaces the computed default, so max_days_to_read_a_book does not cap the
            // request's own dates; the limit is still read above and must be set even then.
            dateRange = DateRange(it.reading_starts_at,it.reading_ends_at,"yyyy-MM-dd")
        }
        // The chosen range is shown in the child fragment, whose listener replaces the stored
        // range only when the user picks another.
        dateRangeFragment.applyDateRange(dateRange!!)
        requireView().findViewById<ImageButton>(R.id.libraryBookIssueFragment3DateRangeResetButton).setOnClickListener{
            // This button opens the book issue detail screen, and its result returns through the
            // 700 branch of onActivityResult.
            launchBookReturn(it)
        }
        // A book code passed in the arguments is filled in and looked up at once, so the screen
        // opens with that book already loaded.
        if(bookCode!=null) {
                   requireView().findViewById<TextInputEditText>(R.id.libraryBookIssueFragment3BookCode).setText(stringToEditable(bookCode!!))
                   val bookCodeField:EditText = requireView().findViewById(R.id.libraryBookIssueFragment3BookCode)
                   // Formatting runs before the text is read back, as in searchBookByCode.
                   LibraryCodeTextFormatter.formatBookCode(bookCodeField,library)
                    fetchBookByCode(library?.id,requireView().findViewById<TextInputEditText>(R.id.libraryBookIssueFragment3BookCode).text.toString())
        }
        // With ?. the listener is attached only if the button exists in the layout; the issued
        // books button below is looked up without it.
        requireView().findViewById<ImageButton>(R.id.libraryBookIssueFragment3SearchBookCode)?.setOnClickListener{
            searchBookByCode(it)
        }
        requireView().findViewById<ImageButton>(R.id.libraryBookIssueFragment3BookScanner)?.setOnClickListener{
            launchBookScanner(it)
        }
        requireView().findViewById<ImageButton>(R.id.libraryBookIssueFragment3MemberScanner)?.setOnClickListener{
            launchMemberScanner(it)
        }
        requireView().findViewById<ImageButton>(R.id.libraryBookIssueFragment3MemberSearch)?.setOnClickListener{
            searchMember(it)
        }

        requireView().findViewById<ImageButton>(R.id.libraryBookIssueFragment3SearchIssuedBooks).setOnClickListener{
            launchIssuedBooks(it)
        }

        // The member comes from the arguments or the book request, and is bound only after the
        // header fragment has been looked up.
        memberHeaderFragment.bindMember(this.member)

    }

    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        // The menu is picked by which options icon was long-pressed or clicked, matching the two
        // views registered for context menus.
        if(v.id == R.id.libraryBookIssueFragment3BookOptions){
            // With activity?.menuInflater, nothing is inflated while the fragment has no activity.
            activity?.menuInflater?.inflate(R.menu.library_book_options_menu,menu)
        }
        else if ( v.id == R.id.libraryBookIssueFragment3MemberOptions){
            activity?.menuInflater?.inflate(R.menu.library_member_options_menu,menu)
        }

        super.onCreateContextMenu(menu, v, menuInfo)
    }

}
