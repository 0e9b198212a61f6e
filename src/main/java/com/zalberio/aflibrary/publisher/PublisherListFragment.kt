/*
 * Lists publishers in a searchable multi-select list and routes taps and menus to the detail, edit
 * and add screens. onViewCreated builds the adapter over the shared items list, wires the search
 * field, list and add button, then loads the first page. Every query goes through loadPublishers,
 * and the lazily created paging callback replaces items and refreshes the adapter. The adapter's
 * selection listener keeps publishers current, and getPublishers returns it. Edit and add screens
 * are launched for a result with request codes 96 and 94, and onActivityResult updates the adapter
 * by those codes.
 */
package com.zalberio.aflibrary.publisher

import android.app.Activity.RESULT_OK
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
import android.widget.AdapterView.AdapterContextMenuInfo
import android.widget.AdapterView.OnItemClickListener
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
import com.zalberio.afcommonlibrary.models.UserPrefs
import com.zalberio.afcommonlibrary.extensions.NullChecksKt.runIfNullElse
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.auth.models.AccessPermission
import com.zalberio.aflibrary.library.members.LibraryRepository
import com.zalberio.aflibrary.models.Book
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.models.Publisher
import com.zalberio.aflibrary.publisher.api.PublisherApi
import com.zalberio.aflibrary.session.LibrarySession
import com.zalberio.aflibrary.library.args.LibraryArgs

class PublisherListFragment : Fragment() {
    /**
     * Passed to every query as the paging position.
     */
    private var pagingLinks: PagingLinks? = null
    private var library: Library? = null
    private var book: Book? = null
    private lateinit var mCommonItemAdapter: MultiSelectCheckBoxListAdapter
    /**
     * Starts as the SELECTED_PUBLISHERS argument, is handed to the adapter as its initial
     * selection and is then replaced on every selection change.
     */
    private var publishers: ArrayList<Publisher>? = null
    /**
     * Backs the adapter directly, so changing this list and notifying the adapter is how new
     * results appear on screen.
     */
    private val items: ArrayList<Publisher> = ArrayList()
    private val searchWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Each keystroke starts a new query with the trimmed text, and the newest response to
            // arrive replaces the list.
            loadPublishers(s.toString().trim())
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Read from the launcher's request-code argument, and only 0 lets a tap open the detail
     * screen.
     */
    private var selectionMode: Int? = 0

    /**
     * Created on first use, which only comes from loadPublishers, after onViewCreated has set
     * mCommonItemAdapter, so the callback can use that lateinit adapter.
     */
    private val lazyCallback = lazy {
        object : PagingCallback<Publisher> {
            override fun onDataPagingResponse(
                response: List<Publisher>?,
                paging: PagingLinks?,
                meta: PagingMeta?
            ) {
                // A null response leaves the current list unchanged, while a non-null one, even an
                // empty one, replaces the whole list rather than appending a page.
                if (response != null) {
                    items.clear()
                    items.addAll(response)
                    mCommonItemAdapter.notifyDataSetChanged()
                }
            }

            override fun onError(errorResponse: ErrorResponse?) {
                showErrors(errorResponse)
            }

        }
    }

    private val callback: PagingCallback<Publisher>
        get() = lazyCallback.value

    private fun loadPublishers(
        searchTerm: String?
    ) {
        // runIfNullElse decides on library which query runs: the first block lists publishers
        // through PublisherApi, and the second searches the library's publishers through
        // LibraryRepository.
        runIfNullElse(library,  {
            val api = PublisherApi(context)
            api.getPublishers(
                searchTerm,
                pagingLinks,
                callback,
                view?.findViewById<ProgressBar>(R.id.pbl_publishers)
            )
        }, {
            // Publishers of the selected library
            val repository = LibraryRepository(context)
            repository.searchPublishers(
                library?.id,
                searchTerm,
                pagingLinks,
                callback,
                view?.findViewById<ProgressBar>(R.id.pbl_publishers)
            )
        })

    }


    private val itemsListener = object : MultiSelectCheckBoxListAdapter.OnSelectionChangedListener {
        override fun onSelectionChanged(items: List<Itemable>) {
            // The safe cast stores null when the adapter's list isn't an ArrayList.
            publishers = items as? ArrayList<Publisher>
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        val info: AdapterContextMenuInfo = item.menuInfo as AdapterContextMenuInfo
        val bundle = Bundle()
        // info.position is the long-pressed row, so the publisher being edited is the one under
        // the context menu.
        val value = mCommonItemAdapter.getItem(info.position) as Publisher
        bundle.putSerializable(Publisher::class.java.name, value)
        when (item.itemId) {
            // R.string.edit serves as the item id, and it matches the id that onCreateContextMenu
            // gives the edit entry.
            R.string.edit -> {
                CommonActivity.launcher.launchFragmentWithBundleForResult(
                    activity!!,
                    PublisherEditFragment::class.java,
                    bundle, 96, R.string.edit, true
                )
            }
        }
        return super.onContextItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both result paths expect the returned Intent to carry a Publisher under its class-name
        // key.
        if (resultCode == RESULT_OK) {
            val publisher = data?.getSerializableExtra(Publisher::class.java.name) as Publisher
            when (requestCode) {
                // Code 94 is the request code the add button uses.
                94 -> {
                    // Added
                    mCommonItemAdapter.addItem(publisher)
                }

                // Code 96 is the request code the edit context menu uses.
                96 -> {
                    // Updated
                    mCommonItemAdapter.removeItem(publisher)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The long press on the list is then handled by onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(view.findViewById<ListView>(R.id.lst_publishers))
        mCommonItemAdapter = MultiSelectCheckBoxListAdapter(
            context!!, items as ArrayList<Itemable>,
            publishers as? ArrayList<Itemable>, R.drawable.ic_publisher, itemsListener
        )
        val mPublisherslistView = view.findViewById(R.id.lst_publishers) as ListView
        mPublisherslistView.adapter = mCommonItemAdapter

        view.findViewById<AutoCompleteTextView>(R.id.txt_searchPublishers).addTextChangedListener(searchWatcher)

        // ListView Item Click Listener
        val listView = view.findViewById<ListView>(R.id.lst_publishers)
        listView.onItemClickListener = OnItemClickListener { parent, view, position, id ->
            if (selectionMode == 0) {
                val publisher = parent.getItemAtPosition(position) as Publisher
                val bundle = Bundle()
                bundle.putSerializable(Publisher::class.java.name, publisher)
                CommonActivity.launcher.launchFragment(
                    activity,
                    PublisherDetailFragment3::class.java, bundle, 0, true
                )
            }

        }


        // Floating click listener
        view.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            val bundle = Bundle()
            val publisher = Publisher()
            // The current search text becomes the new publisher's starting name, so a search that
            // found nothing can go straight to adding it.
            publisher.name = view.findViewById<AutoCompleteTextView>(R.id.txt_searchPublishers).text.toString().trim()
            bundle.putSerializable(Publisher::class.java.name, publisher)
            CommonActivity.launcher.launchFragmentWithBundleForResult(
                activity!!,
                PublisherEditFragment::class.java, bundle, 94, R.string.add_publisher, true
            )
        }
        // Passing the button lets the permission check control whether the add button is shown.
        LibrarySession.Companion.checkPermission(AccessPermission.publisher_create, view.findViewById(R.id.fab))
        // The first load has no search term and runs only once the adapter and listeners are in
        // place.
        loadPublishers(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        activity?.setTitle(R.string.publishers)

        val intentExtras = LibraryArgs.companion.getLibraryArguments(this)
        // All three reads use safe casts, so a missing argument leaves the field null rather than
        // failing.
        book = intentExtras.getSerializable(Book::class.java.name) as? Book
        library = intentExtras.getSerializable(Library::class.java.name) as? Library
        publishers = intentExtras.getSerializable("SELECTED_PUBLISHERS") as? ArrayList<Publisher>
        selectionMode = intentExtras.getInt(CommonActivity.launcher.intentRequestCodeKey)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.x_list_fragment, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // This item exists only when a book was passed, because onCreateOptionsMenu inflates
            // the save menu only then.
            R.id.menu_save -> {
                val activity = activity
                if (activity != null) {
                    val data = Intent()
                    // RESULT_OK is returned with an empty Intent, and the activity is then closed.
                    activity.setResult(RESULT_OK, data)
                    activity.finish()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (book != null) {
            inflater.inflate(R.menu.save, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    fun getPublishers(): ArrayList<Publisher>? {
        return publishers
    }

    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        // Only the publisher list gets an edit entry, and any other view falls through to the
        // default menu.
        when (v.id) {
            R.id.lst_publishers -> {
                // The edit entry is added only for a signed-in user with edit permission; no view is
                // passed, so the check does not show or hide the add button.
                UserPrefs.get(context!!)?.user?.let {
                    if (LibrarySession.Companion.checkPermission(AccessPermission.publisher_edit, null))
                        menu.add(
                            Menu.NONE,
                            R.string.edit,
                            Menu.NONE,
                            R.string.edit
                        )
                }
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo)
    }


}
