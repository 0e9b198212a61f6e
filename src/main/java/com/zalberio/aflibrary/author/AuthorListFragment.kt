/*
 * Shows a searchable list of authors with checkboxes, used both for browsing authors and for
 * choosing a book's writers, editors or translators. onCreate reads the book, library,
 * preselection, an optional fixed author list, the mode and the pick mode from the library
 * arguments. onViewCreated wraps the shared items list in a MultiSelectCheckBoxListAdapter, then
 * either shows the fixed list or starts a search. Each search response replaces items and resets
 * the adapter's selection. When a book was passed, the selectAuthors menu item writes the checked
 * authors into the matching book field and returns the book. Long-press edit and the add button
 * open AuthorEditFragment for a result.
 */
package com.zalberio.aflibrary.author

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.adapters.ItemCollection
import com.zalberio.afcommonlibrary.adapters.MultiSelectCheckBoxListAdapter
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.models.Itemable
import com.zalberio.afcommonlibrary.models.UserPrefs
import com.zalberio.afcommonlibrary.extensions.NullChecksKt.runIfNull
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.auth.models.AccessPermission
import com.zalberio.aflibrary.author.api.AuthorApi
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.members.LibraryRepository
import com.zalberio.aflibrary.models.Author
import com.zalberio.aflibrary.models.Book
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.session.LibrarySession

class AuthorListFragment : Fragment() {
    /**
     * Current checked authors, seeded in onCreate and then kept in step with the adapter by
     * itemAdapterListener; other classes can read it but only this fragment assigns it.
     */
    var selectedAuthors: ArrayList<Author>? = null
        private set
    private var library: Library? = null
    private lateinit var itemAdapter: ItemCollection<Itemable>
    /**
     * Backing list handed to the adapter; responses clear and refill this same instance so the
     * adapter keeps pointing at it.
     */
    private val items = ArrayList<Itemable>()
    private val searchWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Every text change sends a new search with the trimmed query, so "ann " and "ann"
            // produce the same request.
            searchAuthors(s.toString().trim())
        }

    }
    /**
     * Lazy, so one callback instance is created on first use and reused by every later search.
     */
    private val authorCallback by lazy { AuthorListCallback() }
    inner class AuthorListCallback: PagingCallback<Author> {
        override fun onError(response: ErrorResponse?) {
            this@AuthorListFragment.showErrors(response)
        }

        override fun onDataPagingResponse(
            entityList: List<Author>?,
            links: PagingLinks?,
            meta: PagingMeta?
        ) {
            if (entityList != null) {
                this@AuthorListFragment.items.clear()
                this@AuthorListFragment.items.addAll(entityList)
                (itemAdapter as MultiSelectCheckBoxListAdapter).resetSelection()
            }
        }

    }
    private var book: Book? = null
    private var givenAuthors: ArrayList<Author>? = null
    /**
     * Overwritten in onCreate with the request code from the arguments; Bundle.getInt returns 0
     * for a missing key, which is the browse case handled in onAuthorItemClick.
     */
    private var pickMode: Int? = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.setTitle(R.string.authors)
        setHasOptionsMenu(true)

        val bundle = LibraryArgs.companion.getLibraryArguments(this)
        book = bundle.getSerializable(Book::class.java.name) as? Book
        library = bundle.getSerializable(Library::class.java.name) as? Library
        selectedAuthors = bundle.getSerializable("SELECTED_AUTHORS") as? ArrayList<Author>
        // A book's specification passes its own authors (or translators) to list instead of a search.
        givenAuthors = bundle.getSerializable("AUTHORS") as? ArrayList<Author>
        // The mode is a title string resource id; when the key is absent getInt yields 0, which
        // matches none of the three branches, so nothing is preselected and selectAuthors writes
        // no book field.
        authorMode = bundle.getInt(CommonActivity.fragmentTitleResIdKey)
        // Without an explicit selection, preselect the book's authors of the requested kind
        runIfNull(selectedAuthors){
            // For example, with mode R.string.authorEditors and no SELECTED_AUTHORS, the book's
            // editors become the initial checked set.
            when (authorMode) {
                R.string.authorWriters -> selectedAuthors = book?.authors
                R.string.authorEditors -> selectedAuthors = book?.editors
                R.string.authorTranslators -> selectedAuthors = book?.translators
            }
        }
        pickMode = bundle.getInt(CommonActivity.intentRequestCodeKey)
    }
    private var authorMode: Int? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_author_list, container, false)
    }

    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        when (v.id){
            R.id.authorList -> {
                // Uses context!!, so this assumes the fragment is attached when the menu is built.
                val userPrefs = UserPrefs.get(context!!);
                // The edit entry is added only for a logged-in user who also holds the author_edit
                // permission.
                if(userPrefs != null && userPrefs.user != null) {
                    if (LibrarySession.Companion.checkPermission(
                            AccessPermission.author_edit,
                            null
                        )
                    ) {
                        // The string resource id doubles as the menu item id, which
                        // onContextItemSelected matches against R.string.edit.
                        menu.add(0, R.string.edit, 0, R.string.edit)
                    }
                }
            }
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // The context menu is registered only on the authorList ListView, which is why the menu
        // info is cast to AdapterContextMenuInfo to find the long-pressed row.
        val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val bundle = Bundle()
        val author  = itemAdapter.getItem(info.position) as Author
        bundle.putSerializable(Author::class.java.name, author)
        when (item.itemId) {
            R.string.edit -> CommonActivity.launcher.launchFragmentWithBundleForResult(
                requireActivity(),
                AuthorEditFragment::class.java,
                bundle,
                AUTHOR_EDIT_REQUEST_CODE,
                R.string.edit,
                true
            )
        }
        return super.onContextItemSelected(item)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK results are handled; cancelled edit or add screens leave the list
        // unchanged.
        when (resultCode) {
            Activity.RESULT_OK -> {
                val author = data?.getSerializableExtra(Author::class.java.name) as Author
                when (requestCode) {

                    // A newly saved author returned by AuthorEditFragment is appended to the
                    // adapter.
                    AUTHOR_ADD_REQUEST_CODE -> itemAdapter.addItem(author)
                    AUTHOR_EDIT_REQUEST_CODE -> itemAdapter.removeItem(author)
                }
            }
        }
    }
    private fun onAuthorItemClick(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {
        // Only pick mode 0 opens the author's pager on a row click; for any other request code a
        // click does nothing here.
        when(pickMode) {
            0 -> {
                val bundle = Bundle()
                val author  = parent.getItemAtPosition(position) as Author
                bundle.putSerializable(Author::class.java.name, author)
                CommonActivity.launcher.launchFragment(
                    activity,
                    AuthorPagerFragment::class.java,
                    bundle,
                    0,
                    true
                )
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The options menu, and with it selectAuthors, is inflated only when a book was passed, so
        // the handler below only runs with a non-null book.
        when (book) {

            null -> {

            }
            else -> {
                inflater.inflate(R.menu.author_list_menu, menu)
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.selectAuthors -> {
                val activity = activity
                if (activity != null) {
                    val intent = Intent()
                    // The adapter's checked items become the new list for whichever book field the
                    // mode names.
                    val selectedAuthors = (itemAdapter as MultiSelectCheckBoxListAdapter).getSelectedItems()
                    when (authorMode) {

                        R.string.authorWriters -> book?.authors = selectedAuthors as ArrayList<Author>
                        R.string.authorEditors -> book?.editors = selectedAuthors as ArrayList<Author>
                        R.string.authorTranslators -> book?.translators = selectedAuthors as ArrayList<Author>
                    }
                    // The updated book goes back under its class name and the activity finishes,
                    // returning the result to the caller.
                    intent.putExtra(Book::class.java.name, book)
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerForContextMenu(requireView().findViewById(R.id.authorList))
        requireView().findViewById<AutoCompleteTextView>(R.id.searchView).addTextChangedListener(searchWatcher)
        requireView().findViewById<ListView>(R.id.authorList).setOnItemClickListener { parent, view, position, id ->
            onAuthorItemClick(parent,view, position, id)
        }
        // The adapter is built from the shared items and the preselection from onCreate; it is
        // assigned before the first search at the end of this method, because the paging callback
        // casts itemAdapter.
        itemAdapter = MultiSelectCheckBoxListAdapter(requireActivity(), items, selectedAuthors as ArrayList<Itemable>?, R.drawable.placeholder, itemAdapterListener)
        requireView().findViewById<ListView>(R.id.authorList).adapter = itemAdapter as ArrayAdapter<*>
        requireView().findViewById<FloatingActionButton>(R.id.addAuthor).setOnClickListener {
            onAddAuthorClick(
                it
            )
        }
        // Ties the add button to the author_create permission of the current session.
        LibrarySession.Companion.hasNamedPermission(
            context,
            AccessPermission.author_create.name,
            requireView().findViewById<FloatingActionButton>(R.id.addAuthor)
        )
        // A fixed author list is shown instead of a first search, but typing in the search field
        // still runs searchAuthors and replaces it with results.
        if (givenAuthors == null) searchAuthors(null) else items.addAll(givenAuthors!!)
    }

    private fun onAddAuthorClick(it: View) {
        val bundle = Bundle()
        val author = Author()
        // The new author's name is prefilled with the current search text, so a user who searched
        // for a missing name can add it directly.
        author.name = requireView().findViewById<AutoCompleteTextView>(R.id.searchView).text.toString().trim()
        bundle.putSerializable(Author::class.java.name, author)
        CommonActivity.launcher.launchFragmentWithBundleForResult(
            requireActivity(),
            AuthorEditFragment::class.java,
            bundle,
            AUTHOR_ADD_REQUEST_CODE,
            R.string.addAuthor,
            true
        )
    }
    private val itemAdapterListener = object : MultiSelectCheckBoxListAdapter.OnSelectionChangedListener {
        override fun onSelectionChanged(items: List<Itemable>) {
            // Replaces selectedAuthors on every checkbox change, so a read of selectedAuthors
            // returns the latest choice.
            selectedAuthors = items as ArrayList<Author>
        }

    }
    // Searches the library's authors when a library is given, otherwise all authors
    private fun searchAuthors(query: String?) {
        if (library == null) {
            AuthorApi(context).searchAuthors(
                query,
                null,
                authorCallback,
                view?.findViewById<ProgressBar>(R.id.pb)
            )
        } else {
            // Passes the library's id so the search covers only that library's authors.
            LibraryRepository(context).searchAuthors(
                library?.id,
                query,
                null,
                authorCallback,
                view?.findViewById<ProgressBar>(R.id.pb)
            )
        }
    }

    companion object {
        /**
         * Distinct request codes let onActivityResult tell an added author from an edited one.
         */
        const val AUTHOR_ADD_REQUEST_CODE = 94
        const val AUTHOR_EDIT_REQUEST_CODE = 96
    }
}
