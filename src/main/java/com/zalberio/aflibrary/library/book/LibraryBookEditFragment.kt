/*
 * Edits one `LibraryBook` object held in `libraryBook`, which `onCreate` fills from the arguments.
 * `onViewCreated` fills the form from it, and `saveLibraryBook` copies the form back into that
 * same object before sending it through `LibraryBookRepository`. The repository answer reaches
 * `saveCallback`. On success the callback returns the result and finishes the activity; on error
 * it hands the form's views to `showErrors`. The book comes from a search screen launched for a
 * result with `REQUEST_CODE_PICK_BOOK`, and the code from a `CodePickerFragment` that answers
 * through `onCodeSelected`.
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
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.extensions.hideKeyboard
import com.zalberio.afcommonlibrary.extensions.showToast
import com.zalberio.afcommonlibrary.util.EditTextLengthLimiter
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.CodePickerFragment
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.members.LibraryBookRepository
import com.zalberio.aflibrary.models.Book
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.models.LibraryBook
import com.zalberio.aflibrary.search.SearchBookListFragment
import com.zalberio.aflibrary.views.helpers.LibraryCodeTextFormatter

/**
 * Adds a copy of a book to a library, or edits one: which book it is (chosen from the book search
 * when adding), its book code, shelf and box numbers and notes. On success the saved LibraryBook
 * goes back to the caller with RESULT_OK.
 */
class LibraryBookEditFragment : Fragment(), CodePickerFragment.OnCodeSelectedListener {

    /**
     * May stay null when neither the arguments nor the edited copy carry a library. Code length
     * limiting and formatting then get null.
     */
    private var library: Library? = null
    private var libraryBook: LibraryBook? = null

    companion object {
        /**
         * Matched in `onActivityResult` to tell the book search's answer apart from other results.
         */
        private const val REQUEST_CODE_PICK_BOOK = 95
    }

    private val saveCallback = object : DataCallback<LibraryBook> {
        override fun onDataResponse(data: LibraryBook?, message: String?) {
            showToast(message, true)
            hideKeyboard()
            // When the server returns no object, the locally edited copy is returned instead.
            val saved = data ?: libraryBook
            // The server answer carries no nested objects, so the ones shown on this form are kept.
            saved?.book = saved?.book ?: libraryBook?.book
            saved?.library = saved?.library ?: library
            val resultIntent = Intent()
            // Keyed by the `LibraryBook` class name, the same key this fragment reads its own
            // argument from.
            resultIntent.putExtra(LibraryBook::class.java.name, saved)
            activity?.setResult(Activity.RESULT_OK, resultIntent)
            activity?.finish()
        }

        override fun onError(error: ErrorResponse?) {
            // Pairs each server field name with the form view it belongs to, and hands the map to
            // `showErrors`.
            val errorViews = HashMap<String, View?>()
            // `book_id` maps to the book text field, because the book is picked rather than typed
            // as an id.
            errorViews["book_id"] = view?.findViewById<View>(R.id.libraryBookEditBookText)
            errorViews["book_code"] = view?.findViewById<View>(R.id.libraryBookEditBookCode)
            errorViews["shelf_number"] = view?.findViewById<View>(R.id.libraryBookEditShelfNumber)
            errorViews["box_number"] = view?.findViewById<View>(R.id.libraryBookEditBoxNumber)
            errorViews["notes"] = view?.findViewById<View>(R.id.libraryBookEditNotes)
            error?.showErrors(activity, errorViews)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val args = LibraryArgs.companion.getLibraryArguments(this)
        library = args.getSerializable(Library::class.java.name) as? Library
        // Without a LibraryBook argument a new copy is added to the library.
        libraryBook = args.getSerializable(LibraryBook::class.java.name) as? LibraryBook ?: LibraryBook()
        // An existing copy carries its own library, which stands in when no `Library` argument was
        // passed.
        if (library == null) library = libraryBook?.library
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_library_book_edit, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_fragment_save_cancel, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only save is handled here; every other item goes to the superclass unchanged.
            R.id.save -> saveLibraryBook()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bookCodeText = view.findViewById<EditText>(R.id.libraryBookEditBookCode)
        // Caps the code field at the library's code length. Without a library no limit is set.
        library?.let { EditTextLengthLimiter.setMaxLength(bookCodeText, it.book_code_length) }
        // The typed code is padded to the library's code length when the field loses focus.
        bookCodeText.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) LibraryCodeTextFormatter.formatBookCode(v as EditText, library)
        }
        view.findViewById<Button>(R.id.libraryBookEditPickCodeButton).setOnClickListener {
            val picker = CodePickerFragment.create(library, "book", library?.book_code_length)
            // Registers this fragment so the picker's choice arrives in `onCodeSelected`.
            picker.setListener(this)
            picker.show(parentFragmentManager, "dialog")
        }
        // Only a new copy can be given its book; an existing copy keeps the one it has.
        view.findViewById<EditText>(R.id.libraryBookEditBookText).setOnClickListener {
            if (libraryBook?.id == null) pickBook()
        }
        bindLibraryBookToForm()
    }

    private fun pickBook() {
        val bundle = Bundle()
        // A page other than 0 makes the book search return the tapped book instead of opening it.
        bundle.putInt(CommonActivity.pageKey, 1)
        bundle.putBoolean("ARG_show_Inner_Search", true)
        // The answer comes back to `onActivityResult` below under `REQUEST_CODE_PICK_BOOK`.
        CommonActivity.launcher.launchFragmentWithBundleForResult(
            activity, SearchBookListFragment::class.java, bundle,
            REQUEST_CODE_PICK_BOOK, R.string.library_book_edit_choose_book, true
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PICK_BOOK) {
            // A result without a `Book` extra is ignored, and the current book stays.
            val book = data?.getSerializableExtra(Book::class.java.name) as? Book ?: return
            libraryBook?.book = book
            // The id is set along with the object, so the saved copy refers to the picked book.
            libraryBook?.book_id = book.id
            showBook()
        }
    }

    override fun onCodeSelected(code: String?) {
        // A null code leaves the field and any error on it unchanged.
        if (code != null) {
            val bookCodeText = requireView().findViewById<EditText>(R.id.libraryBookEditBookCode)
            bookCodeText.setText(code)
            // A picked code is formatted the same way as a typed one before it is shown.
            LibraryCodeTextFormatter.formatBookCode(bookCodeText, library)
            // Clears any server error left on the field from an earlier save.
            bookCodeText.error = null
        }
    }

    private fun showBook() {
        val bookText = requireView().findViewById<EditText>(R.id.libraryBookEditBookText)
        bookText.setText(libraryBook?.book?.title)
        bookText.error = null
    }

    private fun bindLibraryBookToForm() {
        // `onCreate` always sets a value, defaulting to a new `LibraryBook`, so this return only
        // guards the nullable type.
        val libraryBook = this.libraryBook ?: return
        showBook()
        requireView().findViewById<EditText>(R.id.libraryBookEditBookCode).setText(libraryBook.book_code)
        // A null number gives null text, which an `EditText` shows as an empty field.
        requireView().findViewById<EditText>(R.id.libraryBookEditShelfNumber).setText(libraryBook.shelf_number?.toString())
        requireView().findViewById<EditText>(R.id.libraryBookEditBoxNumber).setText(libraryBook.box_number?.toString())
        requireView().findViewById<EditText>(R.id.libraryBookEditNotes).setText(libraryBook.notes)
    }

    /**
     * A copy with an id is updated, one without is created in the library.
     */
    private fun saveLibraryBook() {
        val libraryBook = this.libraryBook ?: return
        // Prefers the id of the shown library and falls back to the id the copy already has.
        val libraryId = library?.id ?: libraryBook.library_id
        val bookCodeText = requireView().findViewById<EditText>(R.id.libraryBookEditBookCode)
        // Formats here too, so a code still being typed when save is tapped is saved formatted,
        // not only after the field loses focus.
        LibraryCodeTextFormatter.formatBookCode(bookCodeText, library)
        libraryBook.library_id = libraryId
        libraryBook.book_code = bookCodeText.text.toString()
        // `toIntOrNull` turns blank or non-numeric text into null. For example, "12" becomes 12,
        // while "" and "1a" both become null.
        libraryBook.shelf_number = requireView().findViewById<EditText>(R.id.libraryBookEditShelfNumber).text.toString().toIntOrNull()
        libraryBook.box_number = requireView().findViewById<EditText>(R.id.libraryBookEditBoxNumber).text.toString().toIntOrNull()
        libraryBook.notes = requireView().findViewById<EditText>(R.id.libraryBookEditNotes).text.toString()
        // The form values are written into the held object before the call. A failed save keeps
        // them there, and the next save sends them again.
        val repository = LibraryBookRepository(activity)
        if (libraryBook.id != null) {
            repository.updateBook(libraryId, libraryBook, saveCallback)
        } else {
            repository.createBook(libraryId, libraryBook, saveCallback)
        }
    }
}
