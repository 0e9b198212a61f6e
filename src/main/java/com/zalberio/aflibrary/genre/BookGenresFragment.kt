package com.zalberio.aflibrary.genre

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import com.zalberio.afcommonlibrary.adapters.MultiSelectCheckBoxListAdapter
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.extensions.runIfNull
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.models.Itemable
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.genres.GenreLoader
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.models.Book
import com.zalberio.aflibrary.models.Genre

/**
 * Picks any number of genres. Opened for a book, "done" returns that book with the chosen genres;
 * as a tab of the search filter, the filter reads the choice through getSelectedGenres.
 */
class BookGenresFragment : Fragment() {

    private var book: Book? = null
    private var selectedGenres: ArrayList<Genre>? = null

    private val adapterListener = object : MultiSelectCheckBoxListAdapter.OnSelectionChangedListener {
        override fun onSelectionChanged(selected: List<Itemable>) {
            // The adapter's list becomes the current choice as it is, and both getSelectedGenres
            // and the done action return it.
            this@BookGenresFragment.selectedGenres = selected as ArrayList<Genre>
        }
    }

    private lateinit var genreAdapter: MultiSelectCheckBoxListAdapter
    private val genres: ArrayList<Genre> = arrayListOf()

    private val loadCallback: PagingCallback<Genre> by lazy {
        object : PagingCallback<Genre> {
            override fun onDataPagingResponse(dataList: List<Genre>?, links: PagingLinks?, meta: PagingMeta?) {
                // A new result replaces the shown genres; the chosen ones stay checked.
                if (dataList != null) {
                    genres.clear()
                    genres.addAll(dataList)
                    genreAdapter.resetSelection()
                }
            }

            override fun onError(error: ErrorResponse?) {
                showErrors(error)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        val args = LibraryArgs.companion.getLibraryArguments(this)
        book = args.getSerializable(Book::class.java.name) as? Book
        // A selection passed under "SELECTED_GENRES" wins over the book's own genres.
        selectedGenres = args.getSerializable("SELECTED_GENRES") as? ArrayList<Genre>
        // Without a selection passed in, the book's own genres start checked
        selectedGenres.runIfNull {
            // A copy, so checking boxes does not change book.genres; only done assigns the choice
            // to the book.
            selectedGenres = book?.genres?.let { ArrayList(it) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Only a picker opened for a book can write the choice back, so only it gets "done".
        if (book != null) {
            inflater.inflate(R.menu.done_menu, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_book_genres, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only a picker opened for a book answers "done"; as a filter tab the parent's "done" is its own.
        if (item.itemId == R.id.actionDone && book != null) {
            activity?.let { activity ->
                book?.genres = getSelectedGenres()
                val intent = Intent().apply {
                    putExtra(Book::class.java.name, book)
                }
                // The book goes back with RESULT_OK under the Book class name, and the screen
                // closes.
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter gets genres itself, not a copy, so the load callback's clear and addAll
        // change the rows it shows.
        genreAdapter = MultiSelectCheckBoxListAdapter(requireContext(), genres as ArrayList<Itemable>,
            selectedGenres as ArrayList<Itemable>?, 0, adapterListener)
        view.findViewById<ListView>(R.id.genreList).adapter = genreAdapter
        view.findViewById<AutoCompleteTextView>(R.id.genreSearch).addTextChangedListener(searchWatcher)
        // The first load has no term, so every genre is listed before anything is typed.
        loadGenres(null)
    }

    /**
     * The genres checked now, or the ones passed in when nothing was changed yet.
     */
    fun getSelectedGenres(): ArrayList<Genre>? {
        return selectedGenres
    }

    private fun loadGenres(term: String?) {
        // With no view yet, or none any more, no progress bar is passed.
        GenreLoader(context).loadGenres(term, null, loadCallback, view?.findViewById<ProgressBar>(R.id.progressBar))
    }

    private val searchWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Runs on every edit, so each keystroke starts a new load. An emptied field sends ""
            // rather than null.
            loadGenres(s.toString().trim())
        }
    }
}
