/*
 * Shows the current issue of one library book and lets the user collect it with a chosen date or
 * clear the screen. onCreate reads the library, book and issue from the fragment arguments.
 * onViewCreated then runs setupViews, which wires the listeners, finds the two child header
 * fragments and binds the current state. A book can arrive by typed code, by the QR scanner result
 * or from the arguments. Each is looked up through LibraryBookIssueRepository, and loadCallback
 * stores the result with setIssue and refreshes the headers. The fields bookIssue, member, book
 * and library are the shared state, so setupViews must run before any collect, which reads the
 * date field it creates.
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
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.customviews.DatePickerField
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.util.DateUtils
import com.zalberio.afcommonlibrary.util.EditTextLengthLimiter
import com.zalberio.afcommonlibrary.util.ErrorDisplay
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.hideKeyboard
import com.zalberio.afcommonlibrary.extensions.runIfNull
import com.zalberio.afcommonlibrary.extensions.runIfNullElse
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.showErrors
import com.zalberio.afcommonlibrary.extensions.EditableExtensionsKt.stringToEditable
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.members2.LibraryMemberTabsFragment
import com.zalberio.aflibrary.library.members.LibraryBookCollectApi
import com.zalberio.aflibrary.library.members.LibraryBookIssueRepository
import com.zalberio.aflibrary.library.models.LibraryBookCollectHttpRequestBody
import com.zalberio.aflibrary.library.models.LibraryBookIssue
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.library.models.ExtKt.getBookCodeAndShelfInfo
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.models.LibraryBook
import com.zalberio.aflibrary.qrscanner.QrResultFragment
import com.zalberio.aflibrary.views.helpers.LibraryCodeTextFormatter

import java.util.Calendar

/**
 * Owns the screen state and delegates display of book and member details to the two child header
 * fragments.
 */
class LibraryBookIssueFragment : Fragment() {
    /**
     * Assigned only in setupViews, so a collect before the view exists would throw
     * UninitializedPropertyAccessException when buildCollectBody reads it.
     */
    private lateinit var bookCollectsAtEditTextMask: DatePickerField

    /**
     * Found in setupViews through childFragmentManager, so both are null before then and
     * updateHeaders skips them.
     */
    private var bookHeaderFragment: LibraryBookHeaderFragment? = null
    private var memberHeaderFragment: LibraryBookIssueMemberHeaderFragment? = null
    private var bookIssue: LibraryBookIssue? = null
    private var member: LibraryMember? = null
    /**
     * Set only in onCreate from the arguments; setupViews, openQrScanner and the length limiter
     * dereference it with !!.
     */
    private var library: Library? = null
    private var book: LibraryBook? = null

    /**
     * Derives member and book from the issue, so the three always describe the same loan; a null
     * issue also nulls book and member, which drops a book that came from the arguments.
     */
    private fun setIssue(libraryBookIssue: LibraryBookIssue?) {
        bookIssue = libraryBookIssue
        member = libraryBookIssue?.library_member
        book = bookIssue?.library_book
    }


    /**
     * On success the host activity is marked RESULT_OK so whoever launched it can reload, while
     * this screen keeps showing the issue it collected.
     */
    private val collectCallback = object : DataCallback<LibraryBookIssue> {
        override fun onDataResponse(t: LibraryBookIssue?, message: String?) {
            ErrorDisplay.showMessage(activity, message, true)
            activity?.setResult(Activity.RESULT_OK)
        }

        override fun onError(error: ErrorResponse?) {
            showErrors(this@LibraryBookIssueFragment, error, null)
        }
    }

    /**
     * Shared by both lookups, by book code and by book id, so either path ends in the same state
     * update and header refresh.
     */
    private val loadCallback = object : DataCallback<LibraryBookIssue> {
        override fun onDataResponse(t: LibraryBookIssue?, message: String?) {
            // The response can land after the view is destroyed, and the not-found branch below
            // dereferences view!!.
            if (view == null) return
            bookIssue = t
            setIssue(t)
            updateHeaders()
            hideKeyboard(this@LibraryBookIssueFragment)
            // The block given to runIfNull handles a lookup that found no issue: it shows a
            // message and puts the same text as an error on the code field.
            t.runIfNull {
                ErrorDisplay.showMessage(activity, getString(R.string.book_issue_not_found), false)
                view!!.run {
                    findViewById<TextInputEditText>(R.id.bookCodeEditText).error =
                        getString(R.string.book_issue_not_found)
                }
            }
        }

        override fun onError(error: ErrorResponse?) {
            showErrors(this@LibraryBookIssueFragment, error, null)
        }
    }

    /**
     * Kept in a field so setupViews attaches this one instance to the code field.
     */
    private val focusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        onBookCodeFocusChanged(v, hasFocus)
    }


    /**
     * Reformats the code field using the library's settings; it throws if the view is gone, which
     * is why the focus handler wraps it.
     */
    private fun applyBookCodeMask() {
        LibraryCodeTextFormatter.formatBookCode(view?.findViewById<EditText>(R.id.bookCodeEditText)!!, library)
    }

    /**
     * Pushes book, member and reading period into the headers and text views; with no book the
     * info text becomes null and the date range gets two null ends.
     */
    private fun updateHeaders() {
        memberHeaderFragment?.run {
            bindMember(member)
        }
        bookHeaderFragment?.run {
            bindLibraryBook(book)
        }
        view?.findViewById<TextView>(R.id.bookCodeAndShelfInfoTextView)?.text =
            book?.let { getBookCodeAndShelfInfo(it) }
        // Safe-called as well, so nothing is bound once the view is gone.
        view?.findViewById<TextView>(R.id.readingPeriodTextView)?.text =
            DateUtils.formatDateRange(
                bookIssue?.reading_starts_at,
                bookIssue?.reading_ends_at
            )
    }

    /**
     * The mask is applied only when focus leaves the field, so typing is not reformatted
     * mid-entry; any formatting exception is printed and swallowed.
     */
    private fun onBookCodeFocusChanged(v: View, isFocused: Boolean) {
        if (!isFocused) {
            try {
                applyBookCodeMask()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Empties the typed code, then rebinds both headers with null so they match the reset fields.
     */
    private fun clearBook() {
        this.run {
            view!!.run {
                findViewById<TextInputEditText>(R.id.bookCodeEditText).text =
                    stringToEditable("")
            }
            book = null
            bookHeaderFragment?.run {
                bindLibraryBook(book)
            }
            member = null
            bookIssue = null
            memberHeaderFragment?.run {
                bindMember(member)
            }
        }
    }

    /**
     * Does nothing when no issue is loaded; otherwise it sends the library id, the issue and the
     * date body, with the outcome going to collectCallback.
     */
    private fun collectBook() {
        this.run {
            bookIssue?.run {
                val httpRequestBody =
                    buildCollectBody(this)
                LibraryBookCollectApi(context).collectBook(
                    library?.id,
                    bookIssue,
                    httpRequestBody,
                    collectCallback
                )
            }
        }
    }

    /**
     * Used for typed codes and for a book from the arguments, since those carry a code; the
     * progress bar is passed as nullable if the view is gone.
     */
    private fun requestIssue(libraryBook: LibraryBook) {
        LibraryBookIssueRepository(requireContext()).getBookIssueByBookCode(
            libraryBook.library_id,
            libraryBook.book_code,
            loadCallback,
            view?.findViewById(R.id.progressBar)
        )
    }

    /**
     * Used for the QR result, which carries a book id, so the lookup goes by id instead of by
     * code.
     */
    private fun requestBookInfo(libraryBook: LibraryBook) {
        LibraryBookIssueRepository(requireContext()).getBookIssueByLibraryBookId(
            libraryBook.library_id,
            libraryBook.id,
            loadCallback,
            view?.findViewById(R.id.progressBar)
        )
    }

    /**
     * Only collected_at is filled: the picked date becomes a string of four-digit year, two-digit
     * month and two-digit day joined by hyphens.
     */
    private fun buildCollectBody(bookIssue: LibraryBookIssue): LibraryBookCollectHttpRequestBody {
        val httpRequestBody = LibraryBookCollectHttpRequestBody()
        httpRequestBody.collected_at = bookCollectsAtEditTextMask.formatDate("yyyy-MM-dd")
        return httpRequestBody
    }

    /**
     * Needs both a view and a library, since both are dereferenced with !!. The order matters: the
     * date field is created before anything can collect, and the headers are found before
     * updateHeaders binds them.
     */
    private fun setupViews() {
        this.run {
            view!!.run {
                // Hidden at start; the repository calls receive this bar to show while loading.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                val imageView = findViewById<ImageView>(R.id.bookMenuImageView)
                // Registering makes the click's showContextMenu route to onCreateContextMenu,
                // which picks the menu by view id.
                registerForContextMenu(findViewById(R.id.bookMenuImageView))
                imageView.setOnClickListener {
                    showIssueMenu(it)
                }
                val imageView2 = findViewById<ImageView>(R.id.memberMenuImageView)
                registerForContextMenu(findViewById(R.id.memberMenuImageView))
                imageView2.setOnClickListener {
                    showMemberMenu(it)
                }
                findViewById<ImageButton>(R.id.scanQrCodeButton)?.setOnClickListener {
                    openQrScanner(it)
                }
                findViewById<EditText>(R.id.bookCodeEditText).setOnFocusChangeListener(focusChangeListener)
                EditTextLengthLimiter.setMaxLength(
                    findViewById(R.id.bookCodeEditText),
                    library!!.book_code_length
                )
                EditTextLengthLimiter.setMaxLength(
                    findViewById(R.id.bookCodeEditText),
                    library!!.book_code_length
                )

                // The collect date starts at the current moment until the user picks another.
                val instance = Calendar.getInstance()
                bookCollectsAtEditTextMask =
                    DatePickerField(findViewById(R.id.bookCollectsAtEditText), instance.time)
                findViewById<ImageButton>(R.id.bookCollectsAtButton).setOnClickListener {
                    openCollectDatePicker(it)
                }
                // A plain as cast, so the layout must contain header fragments of exactly these
                // types under these ids or setup throws.
                memberHeaderFragment =
                    childFragmentManager.findFragmentById(R.id.libraryMemberHeaderFragment) as LibraryBookIssueMemberHeaderFragment
                bookHeaderFragment =
                    childFragmentManager.findFragmentById(R.id.libraryBookHeaderFragment) as LibraryBookHeaderFragment
                updateHeaders()
                findViewById<ImageButton>(R.id.searchBookButton).setOnClickListener {
                    searchBookByCode(it)
                }
                // When the arguments already held an issue no request is made; when only a book
                // came, its issue is fetched by code.
                if (bookIssue == null) {
                    book?.run {
                        requestIssue(this)
                    }
                }
            }
        }
    }

    /**
     * On API 24 and above the menu is anchored at the view position offset by its layout width and
     * height; older versions use the default anchor.
     */
    private fun showIssueMenu(v: View) {
        if (Build.VERSION.SDK_INT >= 24) {
            v.showContextMenu(v.x + v.layoutParams.width, v.y + v.layoutParams.height)
        } else {
            v.showContextMenu()
        }
    }

    private fun showMemberMenu(v: View) {
        if (Build.VERSION.SDK_INT >= 24) {
            v.showContextMenu(v.x + v.layoutParams.width, v.y + v.layoutParams.height)
        } else {
            v.showContextMenu()
        }
    }

    /**
     * The arguments carry the library plus an empty LibraryBookIssue under that class name;
     * request code 806 brings the scanned book back to onActivityResult.
     */
    private fun openQrScanner(view: View) {
        this.run {
            val bundle: Bundle =
                LibraryArgs.companion.createLibraryArguments(library!!)
            bundle.putSerializable(LibraryBookIssue::class.java.name, LibraryBookIssue())
            CommonActivity.launcher.launchFragmentWithBundleForResult(
                activity,
                QrResultFragment::class.java,
                bundle,
                806,
                R.string.scan_qr_code,
                true
            )
        }
    }

    /**
     * The host must be an AppCompatActivity or the cast throws.
     */
    private fun openCollectDatePicker(view: View) {
        this.run {
            bookCollectsAtEditTextMask.showDatePicker(activity as AppCompatActivity)
        }
    }

    /**
     * The mask runs first so the code is read in its formatted form; the lookup uses a temporary
     * LibraryBook holding only the library id and that code.
     */
    private fun searchBookByCode(v: View) {
        this.run {
            applyBookCodeMask()
            library?.run {
                val book = LibraryBook()
                book.library_id = id
                val text = view!!.run {
                    findViewById<TextInputEditText>(R.id.bookCodeEditText).text.toString()
                }
                book.book_code = text
                requestIssue(book)
            }
        }
    }

    /**
     * Only RESULT_OK results are handled; other results leave the state untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                804 -> {
                    if (data != null) {
                        val serializableExtra =
                            data.getSerializableExtra(LibraryBookIssue::class.java.name)
                        // A hard cast, so an intent without a LibraryBookIssue extra under that
                        // key throws here.
                        bookIssue = serializableExtra as LibraryBookIssue
                        setIssue(bookIssue)
                        updateHeaders()
                    }
                }
                // Book picked through the QR scanner
                806 -> {
                    // The safe cast sets book to null when the extra is missing, and the lookup
                    // below is then skipped.
                    book = data?.getSerializableExtra(LibraryBook::class.java.name) as? LibraryBook
                    book?.run {
                        requestBookInfo(this)
                    }
                }
            }
        }
    }

    /**
     * The bundle always carries the library. Book and member items are matched in two separate
     * when blocks, so at most one branch acts per item, and the superclass value is returned
     * whatever happened.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        this.run {
            val bundle = Bundle()
            bundle.putSerializable(Library::class.java.name, library)
            when (item.itemId) {
                R.id.actionIssueBook -> {
                    // With no book loaded, the typed code is passed as BOOK_CODE when present;
                    // otherwise the loaded book itself is passed.
                    book.runIfNullElse({
                        val bookCode =
                            view?.findViewById<TextInputEditText>(R.id.bookCodeEditText)!!.text.toString()
                        if (bookCode.isNotEmpty()) {
                            bundle.putString("BOOK_CODE", bookCode)
                        }
                    }) {
                        bundle.putSerializable(
                            LibraryBook::class.java.name,
                            book
                        )
                    }

                    CommonActivity.launcher.launchFragmentWithBundleForResult(
                        requireActivity(),
                        LibraryBookNewIssueFragment::class.java,
                        bundle,
                        500,
                        R.string.issue_book,
                        true
                    )
                }
                R.id.actionBookDetails -> {
                    book?.run {
                        bundle.putSerializable(LibraryBook::class.java.name, this)
                        CommonActivity.launcher.launchFragment(
                            activity,
                            BookRequestHostFragment::class.java,
                            bundle,
                            0,
                            true
                        )
                    }
                }
            }

            when (item.itemId) {
                R.id.actionMemberDetails -> {
                    // Member details open only when a member is loaded; the issue action below
                    // passes member even when it is null.
                    member?.run {
                        bundle.putSerializable(LibraryMember::class.java.name, this)
                        CommonActivity.launcher.launchFragment(
                            activity,
                            LibraryMemberTabsFragment::class.java,
                            bundle,
                            0,
                            true
                        )
                    }
                }
                R.id.actionIssueBookToMember -> {
                    bundle.putSerializable(LibraryMember::class.java.name, member)
                    CommonActivity.launcher.launchFragmentWithBundleForResult(
                        requireActivity(),
                        LibraryBookNewIssueFragment::class.java,
                        bundle,
                        500,
                        R.string.issue_book,
                        true
                    )
                }
            }
            return super.onContextItemSelected(item)
        }
    }

    /**
     * The issue is applied after the book, so its book wins: arguments holding book A and an issue
     * for book B leave book set to B.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        LibraryArgs.companion.getLibraryArguments(this).let { libraryArgs ->
            library = libraryArgs.getSerializable(Library::class.java.name) as? Library
            book = libraryArgs.getSerializable(LibraryBook::class.java.name) as? LibraryBook
            // A value that is absent or of another type is ignored rather than cast.
            libraryArgs.getSerializable(LibraryBookIssue::class.java.name).let {
                if (it is LibraryBookIssue) {
                    setIssue(it)
                }
            }
        }
    }

    /**
     * The collect and clear actions handled in onOptionsItemSelected come from this menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_library_book_issue, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.fragment_library_book_issue, viewGroup, false)
    }

    /**
     * Both actions run on the current state; collect is a no-op without a loaded issue, and the
     * superclass value is returned either way.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.actionCollectBook -> {
                collectBook()
            }
            R.id.actionClear -> {
                clearBook()
            }
        }

        return super.onOptionsItemSelected(menuItem)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds the headers and the date mask, and starts the issue lookup when one is needed.
        setupViews()
    }

    /**
     * Chooses the menu by which registered view was pressed; the chosen items are then handled in
     * onContextItemSelected.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        when (v.id) {
            R.id.bookMenuImageView -> {
                activity?.menuInflater?.inflate(R.menu.menu_library_book, menu)
            }
            R.id.memberMenuImageView -> {
                activity?.menuInflater?.inflate(R.menu.menu_library_member, menu)
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo)
    }
}
