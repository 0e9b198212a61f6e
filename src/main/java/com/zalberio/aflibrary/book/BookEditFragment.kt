/*
 * Drives a screen for creating or editing a Book and returning it to the calling activity. The
 * book comes from the library arguments; if it has an id, a fresh copy is fetched from BookService
 * before binding. Picker rows open other screens through CommonActivity.launch with fixed request
 * codes, and onActivityResult copies the chosen field from the returned Book into both the view
 * and the held book. Saving reads the text fields into that same book and sends it to BookService.
 * On success the activity finishes with the book as a result, or, if a cover was picked, after the
 * cover upload.
 */
package com.zalberio.aflibrary.book

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.extensions.hideKeyboard
import com.zalberio.afcommonlibrary.extensions.ImageViewExtensionsKt.loadImage
import com.zalberio.afcommonlibrary.extensions.NullChecksKt.runIfNull
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.extensions.showErrorDialog
import com.zalberio.afcommonlibrary.extensions.showToast
import com.zalberio.afcommonlibrary.extensions.stringToEditable
import com.zalberio.afcommonlibrary.models.UserPrefs
import com.zalberio.afcommonlibrary.ui.fragments.FragmentCreator
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.auth.models.AccessPermission
import com.zalberio.aflibrary.author.AuthorListFragment
import com.zalberio.aflibrary.book.remote.BookCoverUploader
import com.zalberio.aflibrary.book.remote.BookService
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.models.Author
import com.zalberio.aflibrary.models.Book
import com.zalberio.aflibrary.models.Genre
import com.zalberio.aflibrary.models.Publisher
import com.zalberio.aflibrary.models.Tag
import com.zalberio.aflibrary.genre.BookGenresFragment
import com.zalberio.aflibrary.publisher.PublisherListFragment2
import com.zalberio.aflibrary.session.LibrarySession
import com.zalberio.aflibrary.tags.TagSelectFragment
import java.io.File
import java.util.Calendar

class BookEditFragment : Fragment() {

    /**
     * Set only by the cover picker result (request 805). When it is non-null at save time, the
     * cover is uploaded before the activity finishes.
     */
    private var coverUri: Uri? = null
    /**
     * Working copy shared by binding, picker results, saving and the returned result. Fields are
     * changed on this object in place rather than replaced, except when loadBook swaps in the
     * fetched copy or saveBook reassigns it.
     */
    var book: Book? = null
    /**
     * List order is the spinner order. bindBook turns a stored currency into a spinner position by
     * matching against these entries.
     */
    private lateinit var priceCurrencies: ArrayList<String>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment, so the save action would not appear.
        setHasOptionsMenu(true)

        // The safe cast yields null when the argument is missing or is not a Book. runIfNull is
        // then given a block that sets a new Book.
        book = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Book::class.java.name) as? Book
        runIfNull(book) { book = Book() }

        // A new book, or one whose currency matches no entry, keeps the spinner's first position,
        // so "BDT" acts as the default.
        priceCurrencies = ArrayList()
        priceCurrencies.add("BDT")
        priceCurrencies.add("USD")
        priceCurrencies.add("INR")
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_book_edit, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val spinner = requireView().findViewById<Spinner>(R.id.priceCurrencySpinner)
        val adapter = context?.let { ArrayAdapter(it, android.R.layout.simple_spinner_item, priceCurrencies) }
        spinner.adapter = adapter

        // Picker clicks are first wired to the argument book. When a fetch follows, bindBook wires
        // them again with the fetched book.
        book?.let { localBook ->
            val bookId = localBook.id
            if (bookId != null) {
                loadBook(bookId)
            } else {
                bindBook(localBook)
            }
            setupPickerClicks(localBook)
        }
    }

    /**
     * Joins author names with ", " and then cuts the last two characters. For example, [A, B]
     * builds "A, B, ", which becomes "A, B". A null or empty list shows the authors placeholder
     * string instead.
     */
    private fun showAuthors(authors: ArrayList<Author>?){
        if(authors != null && authors.isNotEmpty()){
            val sb = StringBuilder()
            for(author in authors){
                sb.append(author.name)
                sb.append(", ")
            }
            // Drop the comma after the last name
            sb.replace(sb.length - 2, sb.length,"")
            requireView().findViewById<TextView>(R.id.authorsTextView).text = sb.toString()
        } else {
            requireView().findViewById<TextView>(R.id.authorsTextView).setText(R.string.authors)
        }
    }

    /**
     * Same joining as showAuthors, but for the editors row and its placeholder.
     */
    private fun showEditors(editors: ArrayList<Author>?){
        if(editors != null && editors.isNotEmpty()){
            val sb = StringBuilder()
            for(author in editors){
                sb.append(author.name)
                sb.append(", ")
            }
            sb.replace(sb.length - 2, sb.length,"")
            requireView().findViewById<TextView>(R.id.editorsTextView).text = sb.toString()
        } else {
            requireView().findViewById<TextView>(R.id.editorsTextView).setText(R.string.editors)
        }
    }

    /**
     * Same joining as showAuthors, but for the translators row and its placeholder.
     */
    private fun showTranslators(translators: ArrayList<Author>?){
        if(translators != null && translators.isNotEmpty()){
            val sb = StringBuilder()
            for(author in translators){
                sb.append(author.name)
                sb.append(", ")
            }
            sb.replace(sb.length - 2, sb.length,"")
            requireView().findViewById<TextView>(R.id.translatorsTextView).text = sb.toString()
        } else {
            requireView().findViewById<TextView>(R.id.translatorsTextView).setText(R.string.translators)
        }
    }

    /**
     * Unlike showAuthors, the separator after the last tag is kept. For example, [x, y] shows "x,
     * y, ".
     */
    private fun showTags(tags: List<Tag>?){
        if(tags != null && tags.isNotEmpty()){
            // append adds to the existing text, so the view is cleared first. Without this, a
            // second picker result would add onto the previous list.
            requireView().findViewById<TextView>(R.id.tagsTextView).text = ""
            for(tag in tags){
                requireView().findViewById<TextView>(R.id.tagsTextView).append(tag.name)
                requireView().findViewById<TextView>(R.id.tagsTextView).append(", ")
            }
        } else {
            requireView().findViewById<TextView>(R.id.tagsTextView).setText(R.string.tags)
        }
    }

    /**
     * Same pattern as showTags: the view is cleared, then each genre name and ", " are appended,
     * and a null or empty list shows the genres placeholder.
     */
    private fun showGenres(genres: List<Genre>?){
        if(genres != null && genres.isNotEmpty()){
            requireView().findViewById<TextView>(R.id.genresTextView).text = ""
            for(genre in genres){
                requireView().findViewById<TextView>(R.id.genresTextView).append(genre.name)
                requireView().findViewById<TextView>(R.id.genresTextView).append(", ")
            }
        } else {
            requireView().findViewById<TextView>(R.id.genresTextView).setText(R.string.genres)
        }
    }

    /**
     * A null publisher leaves the current text as it is, with no reset to a placeholder. Clearing
     * error removes any error mark left on the row.
     */
    private fun showPublisher(publisher: Publisher?){
        if(publisher != null){
            requireView().findViewById<TextView>(R.id.publisherTextView).text = publisher.name.stringToEditable()
            requireView().findViewById<TextView>(R.id.publisherTextView).error = null
        }
    }

    /**
     * Copies only title, page count, price and currency into the held book and returns it. The
     * picker fields are already written by onActivityResult. Text that does not parse becomes
     * null, so "12a" pages gives total_pages = null. Returns null only when book is null.
     */
    private fun readBookFromViews(): Book? {
        return book?.apply {
            title = requireView().findViewById<EditText>(R.id.titleEditText).text.toString().trim()
            total_pages = requireView().findViewById<EditText>(R.id.totalPagesEditText).text.toString().toIntOrNull()
            price = requireView().findViewById<EditText>(R.id.priceEditText).text?.toString()?.toDoubleOrNull()
            price_currency = requireView().findViewById<Spinner>(R.id.priceCurrencySpinner).selectedItem.toString()
        }
    }



    private fun saveBook() {
        book = readBookFromViews()
        // The !! throws if readBookFromViews returned null.
        BookService(context).saveBook(book!!, bookCallback)
    }

    /**
     * A single instance serves every save from this fragment.
     */
    private val bookCallback = object : DataCallback<Book> {

        override fun onDataResponse(responseData: Book?, message: String?) {
            hideKeyboard()

            // A null response does nothing beyond hiding the keyboard. Copying the id means a
            // newly created book is returned with its server-assigned id, and later saves are
            // permission-checked as edits.
            responseData?.let { data ->
                book?.id = data.id
                if (coverUri == null) {
                    showToast(message, true)
                    setResultAndFinish()
                } else {
                    // In this branch, finishing the activity happens inside uploadCover, not here.
                    book?.let { uploadCover(it) }
                }
            }
        }

        override fun onError(errorResponse: ErrorResponse?) {
            // Maps server field names to the views that should show each error. price_currency
            // maps to no view.
            val errorMap = HashMap<String, View?>().apply {
                put("title", view?.findViewById<View>(R.id.titleEditText))
                put("publisher_id", view?.findViewById<View>(R.id.publisherTextView))
                put("price", view?.findViewById<View>(R.id.priceEditText))
                put("price_currency", null)
                put("total_pages", view?.findViewById<View>(R.id.totalPagesEditText))
            }
            errorResponse?.showErrors(activity, errorMap)
        }
    }

    /**
     * loadImage is given a placeholder drawable, an error drawable and the fallback flag. The flag
     * is passed through unchanged.
     */
    private fun loadCoverImage(book: Book, useDefaultFallback: Boolean) {
        val imageView = requireView().findViewById<ImageView>(R.id.coverImageView)
        loadImage(
            imageView,
            book.cover_url,
            R.drawable.book_cover_placeholder,
            R.drawable.book_cover_error,
            useDefaultFallback,
            null
        )
    }

    /**
     * Writes each non-null field into its view; null fields leave the view as inflated. The
     * chosen-items rows are refreshed through the show helpers.
     */
    private fun bindBook(localBook: Book) {
        localBook.title?.let {
            requireView().findViewById<EditText>(R.id.titleEditText).text = it.stringToEditable()
        }

        localBook.total_pages?.let {
            requireView().findViewById<EditText>(R.id.totalPagesEditText).text = it.toString().stringToEditable()
        }

        localBook.price?.let {
            requireView().findViewById<EditText>(R.id.priceEditText).text = it.toString().stringToEditable()
        }

        // The spinner position is found by matching entries, so "USD" selects index 1. A currency
        // not in the list leaves the selection unchanged.
        localBook.price_currency?.let { currency ->
            priceCurrencies.forEachIndexed { index, item ->
                if (item == currency) {
                    requireView().findViewById<Spinner>(R.id.priceCurrencySpinner).setSelection(index)
                }
            }
        }

        showAuthors(localBook.authors)
        showEditors(localBook.editors)
        showTranslators(localBook.translators)
        showTags(localBook.tags)
        showGenres(localBook.genres)
        showPublisher(localBook.publisher)

        loadCoverImage(localBook, true)
        // Re-registers the picker listeners so their shared bundle carries the book that was just
        // bound.
        setupPickerClicks(localBook)
    }

    /**
     * The fetched book replaces the local one and is bound only when it is present. A null
     * result leaves the local book in place.
     */
    private fun loadBook(bookId: String) {
        // On error the argument book stays in book, and the fields shown are the ones the picker
        // wiring in onViewCreated left.
        BookService(activity).fetchBook(bookId, object : DataCallback<Book> {
            override fun onDataResponse(responseData: Book?, message: String?) {
                responseData?.let { data ->
                    book = data
                    data?.let {
                        bindBook(data)
                    }
                }
            }

            override fun onError(errorResponse: ErrorResponse?) {
                showErrorDialog(errorResponse)
            }
        })
    }


    /**
     * Turns coverUri into a file path, uploads the file for the given book, then returns that book
     * with its new cover_url. If no path resolves, the activity finishes with the saved book and
     * no upload. On upload error the errors are shown and the activity stays open.
     */
    private fun uploadCover(book: Book?) {

        coverUri?.let { uri ->
            val path = FragmentCreator.getRealPathFromUri(context, uri) ?: run { setResultAndFinish(); return@let }
            val cover = File(path!!)

            book?.let { localBook ->
                BookCoverUploader(activity).uploadCover(localBook, cover, object : DataCallback<String> {

                    override fun onDataResponse(responseData: String?, message: String?) {
                        message?.let { showToast(it, true) }

                        // With no attached activity, the cover_url update and the result are
                        // skipped, but the log line below still runs.
                        activity?.let { act ->
                            // Timestamp forces the new cover to be reloaded instead of a cached one
                            localBook.cover_url = responseData + "?dt=" + Calendar.getInstance().timeInMillis
                            val intent = Intent().apply {
                                putExtra(Book::class.java.name, localBook)
                            }

                            act.setResult(RESULT_OK, intent)
                            act.finish()
                        }
                        Log.i("result", responseData.toString())
                    }

                    override fun onError(errorResponse: ErrorResponse?) {
                        showErrors(errorResponse)
                        errorResponse?.message?.let { Log.i("errorResponse", it) }
                    }
                })
            }
        }
    }

    /**
     * Returns the held book under the class-name key, which is the same key the pickers' results
     * are read from in onActivityResult.
     */
    private fun setResultAndFinish() {
        val intent = Intent().apply {
            putExtra(Book::class.java.name, book)
        }

        activity?.setResult(RESULT_OK, intent)
        activity?.finish()
    }

    /**
     * One bundle is built per call and shared by every listener. Each request code here must match
     * a branch in onActivityResult: 702 authors, 810 editors, 91 translators, 811 tags, 93 genres,
     * 701 publisher, and 805 cover.
     */
    private fun setupPickerClicks(localBook: Book) {
        val bundle = Bundle().apply {
            putSerializable(Book::class.java.name, localBook)
        }

        requireView().findViewById<android.widget.LinearLayout>(R.id.authorsLayout).setOnClickListener {
            CommonActivity.launch(
                requireActivity(),
                AuthorListFragment::class.java,
                bundle,
                702,
                R.string.authorWriters,
                true
            )
        }

        requireView().findViewById<android.widget.LinearLayout>(R.id.editorsLayout).setOnClickListener {
            CommonActivity.launch(
                requireActivity(),
                AuthorListFragment::class.java,
                bundle,
                810,
                R.string.authorEditors,
                true
            )
        }

        requireView().findViewById<android.widget.LinearLayout>(R.id.translatorsLayout).setOnClickListener {
            CommonActivity.launch(
                requireActivity(),
                AuthorListFragment::class.java,
                bundle,
                91,
                R.string.authorTranslators,
                true
            )
        }

        requireView().findViewById<android.widget.LinearLayout>(R.id.tagsLayout).setOnClickListener {
            CommonActivity.launch(
                requireActivity(),
                TagSelectFragment::class.java,
                bundle,
                811,
                R.string.tags,
                true
            )
        }

        requireView().findViewById<android.widget.LinearLayout>(R.id.genresLayout).setOnClickListener {
            CommonActivity.launch(
                requireActivity(),
                BookGenresFragment::class.java,
                bundle,
                93,
                R.string.genres,
                true
            )
        }

        requireView().findViewById<android.widget.LinearLayout>(R.id.publisherLayout).setOnClickListener {
            CommonActivity.launch(
                requireActivity(),
                PublisherListFragment2::class.java,
                bundle,
                701,
                R.string.publisher,
                true
            )
        }

        requireView().findViewById<android.widget.LinearLayout>(R.id.coverLayout).setOnClickListener {
            // The URI is read at click time rather than setup time, so the cover picker receives
            // the most recent selection.
            bundle.putParcelable("BOOK_COVER_URI", coverUri)
            CommonActivity.launch(
                requireActivity(),
                CoverPickerFragment::class.java,
                bundle,
                805,
                R.string.book_cover,
                true
            )
        }
    }

    /**
     * Only RESULT_OK is handled, and data!! throws if that result carries no intent. From the
     * returned Book, only the field belonging to the request code is taken; its other fields are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            // Request codes match the ones used to launch the pickers
            (data!!.getSerializableExtra(Book::class.java.name) as Book?)?.let { selectedBook ->
                when (requestCode) {
                    701 -> {
                        showPublisher(selectedBook.publisher)
                        book?.publisher = selectedBook.publisher
                    }

                    810 -> {
                        showEditors(selectedBook.editors)
                        book?.editors = selectedBook.editors
                    }

                    93 -> {
                        showGenres(selectedBook.genres)
                        book?.genres = selectedBook.genres
                    }

                    91 -> {
                        showTranslators(selectedBook.translators)
                        book?.translators = selectedBook.translators
                    }

                    811 -> {
                        showTags(selectedBook.tags)
                        book?.tags = selectedBook.tags
                    }

                    702 -> {
                        showAuthors(selectedBook.authors)
                        book?.authors = selectedBook.authors
                    }
                }
            }

            // Checked outside the Book block, so a cover result is handled even when the intent
            // has no Book extra. The picked image is only previewed here; it is uploaded after the
            // next successful save.
            if (requestCode == 805) {
                coverUri = data.getParcelableExtra("BOOK_COVER_URI")
                coverUri?.let {
                    requireView().findViewById<ImageView>(R.id.coverImageView).setImageURI(it)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_book_edit, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Saving needs a stored user and the create permission for a book without an id, or the edit
     * permission for one with an id. Otherwise the tap does nothing. In both cases the superclass
     * result is returned, not true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionSave -> {
                val user = UserPrefs.get(requireContext())?.user
                if (user != null && LibrarySession.Companion.checkPermission(if (book?.id == null) AccessPermission.book_create else AccessPermission.book_edit, null)) {
                    saveBook()
                }
                super.onOptionsItemSelected(item)
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }
}
