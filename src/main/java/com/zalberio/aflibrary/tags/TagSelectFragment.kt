/*
 * Lets the user tick tags for a book in a checkbox list and filter that list by typed text.
 * onCreate reads the book, library and starting selection from the arguments. onViewCreated builds
 * the adapter over the shared tags list and starts the first load, and every load answers through
 * loadCallback, which refills that list. adapterListener keeps selectedTags in step with the
 * ticks, and Save writes the adapter's selection into the book and returns it as the activity
 * result. The add button opens a tag editor, and a tag it returns is added to the adapter.
 */
package com.zalberio.aflibrary.tags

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

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.adapters.MultiSelectCheckBoxListAdapter
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.models.Itemable
import com.zalberio.afcommonlibrary.extensions.runIfNull
import com.zalberio.afcommonlibrary.extensions.NullChecksKt.runIfNullElse
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.showErrors
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.members.LibraryRepository
import com.zalberio.aflibrary.models.Book
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.models.Tag
import com.zalberio.aflibrary.tags2.TagDataSource

class TagSelectFragment : Fragment() {

    private var book: Book? = null
    private var library: Library? = null
    /**
     * Starting selection for the adapter. It is handed over once, in onViewCreated, and after that
     * only the selection listener replaces it.
     */
    private var selectedTags: ArrayList<Tag>? = null

    private val adapterListener = object : MultiSelectCheckBoxListAdapter.OnSelectionChangedListener {
        override fun onSelectionChanged(items: List<Itemable>) {
            this@TagSelectFragment.selectedTags = items as ArrayList<Tag>

        }
    }

    private var pagingLinks: PagingLinks? = null
    private var page: Int? = null
    private lateinit var mCommonItemAdapter: MultiSelectCheckBoxListAdapter
    /**
     * This same list object is given to the adapter in onViewCreated, and loadCallback refills it
     * in place rather than reassigning it.
     */
    private val tags: ArrayList<Tag> = arrayListOf()

    /**
     * Built lazily on the first load, which onViewCreated starts only after mCommonItemAdapter is
     * assigned, so the lateinit adapter is ready when a response arrives.
     */
    private val loadCallback: PagingCallback<Tag> by lazy {
        object : PagingCallback<Tag> {
            override fun onDataPagingResponse(dataList: MutableList<out Tag>?, links: PagingLinks?, meta: PagingMeta?) {
                // A null list leaves the current rows alone. A non-null list, even an empty one,
                // replaces every row, so each response shows only its own results and nothing is
                // appended.
                if (dataList != null) {
                    tags.clear()
                    tags.addAll(dataList)
                    mCommonItemAdapter.resetSelection()
                }
            }

            override fun onError(error: ErrorResponse?) {
                showErrors(this@TagSelectFragment, error, null)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.setTitle(R.string.tag_picker)
        setHasOptionsMenu(true)

        // Book and Library are keyed by their class names and the selection by "SELECTED_TAGS". A
        // missing or mistyped entry becomes null through the safe casts.
        LibraryArgs.companion.getLibraryArguments(this).let {bdl->
            book = bdl.getSerializable(Book::class.java.getName()) as? Book
            library = bdl.getSerializable(Library::class.java.getName()) as? Library
            selectedTags = bdl.getSerializable("SELECTED_TAGS") as? ArrayList<Tag>
            // Fall back to the book's tags when no selection was passed
            selectedTags.runIfNull {
                selectedTags = book?.tags as ArrayList<Tag>?
            }
            // Bundle.getInt gives 0 when the key is absent.
            page = bdl.getInt(CommonActivity.intentRequestCodeKey)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Save is offered only when a book was passed, because saving writes the selection into
        // that book.
        if (book != null)
            inflater.inflate(R.menu.book_tag_select, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.au_cf_tag_select, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            activity?.let { activity ->
                val intent = Intent().apply {
                    // The selection is stored on the book before the book is put into the result
                    // intent.
                    book?.tags = mCommonItemAdapter.getSelectedItems() as ArrayList<Tag>
                    putExtra(Book::class.java.getName(), book)
                }
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is built before the watcher is attached and before the first load, since
        // both end up calling the adapter. context!! throws if the fragment is not attached.
        mCommonItemAdapter = MultiSelectCheckBoxListAdapter(context!!, tags as ArrayList<Itemable>, selectedTags as ArrayList<Itemable>?, 0, adapterListener)
        view.findViewById<ListView>(R.id.tag_list).adapter = mCommonItemAdapter
        view.findViewById<AutoCompleteTextView>(R.id.tag_text).addTextChangedListener(searchWatcher)
        loadTags(null)
        view.findViewById<FloatingActionButton>(R.id.add_tag_button).setOnClickListener(::openTagPicker)
    }

    /**
     * Pre-fills the new tag's name with the trimmed search text, so typing " red " proposes "red".
     * Request code 94 matches the add branch in onActivityResult.
     */
    private fun openTagPicker(view: View) {
        val bundle = Bundle().apply {
            putSerializable(Tag::class.java.getName(),
                Tag().apply {
                    name = this@TagSelectFragment.view!!
                        .findViewById<AutoCompleteTextView>(R.id.tag_text).text.toString().trim()
                })
        }
        CommonActivity.launch(
            activity,
            TagEditFragment::class.java,
            bundle,
            requestCode = 94,
            toolbarTitleRes = R.string.new_tag,
            useActivityForResult = true
        )
    }

    /**
     * runIfNullElse runs the first block when library is null and the second otherwise. Both
     * blocks report to loadCallback and show the progress bar if the view exists.
     */
    private fun loadTags(query: String?) {
        runIfNullElse(
            library,
            {
                // No library: search all tags
                TagDataSource(context!!).loadTags(
                    query,
                    pagingLinks,
                    loadCallback,
                    view?.findViewById<ProgressBar>(R.id.progress_bar)
                )
            },
            {
                // Search the tags of the given library
                LibraryRepository(context)
                    .searchTags(
                        library?.id,
                        query,
                        pagingLinks,
                        loadCallback,
                        view?.findViewById<ProgressBar>(R.id.progress_bar),
                    )
            }
        )
    }

    /**
     * Every text change starts a new load with the trimmed text, so each keystroke triggers a
     * request. Typing " ab" searches "ab".
     */
    private val searchWatcher = object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {

        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            loadTags(p0.toString().trim())
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only successful results are handled. Code 94 adds the returned tag, 96 removes it, and
        // any other code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            val tag = data?.getSerializableExtra(Tag::class.java.name) as Tag
            when (requestCode) {
                94 -> {
                    mCommonItemAdapter.addItem(tag)
                }
                96 -> {
                    mCommonItemAdapter.removeItem(tag)
                }
            }
        }
    }

}
