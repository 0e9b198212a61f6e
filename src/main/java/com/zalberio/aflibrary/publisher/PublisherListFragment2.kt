/*
 * Shows a searchable list of publishers and, when started with a book, lets the user pick one
 * publisher and return the book with it set. A shared paging callback fills the list.
 * onViewCreated asks for all publishers, each change of the search text asks again with that text,
 * and every response replaces the adapter. Adding and editing open the edit screen with request
 * codes 94 and 96, and onActivityResult applies the returned publisher to the current adapter.
 * Arguments read in onCreate decide whether the select menu is shown and whether tapping a row
 * opens details.
 */
package com.zalberio.aflibrary.publisher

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
import android.widget.AutoCompleteTextView
import android.widget.ListView

import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.adapters.ItemCollection
import com.zalberio.afcommonlibrary.adapters.SingleSelectCheckBoxListAdapter
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.showErrors
import com.zalberio.afcommonlibrary.models.Itemable
import com.zalberio.afcommonlibrary.models.UserPrefs
import com.zalberio.aflibrary.DrawableIds
import com.zalberio.aflibrary.MenuLayouts
import com.zalberio.aflibrary.ResourceIdGroupOne
import com.zalberio.aflibrary.ResourceIdGroupTwo
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.auth.models.AccessPermission
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.models.Book
import com.zalberio.aflibrary.models.Publisher
import com.zalberio.aflibrary.publisher.api.PublisherApi
import com.zalberio.aflibrary.session.LibrarySession

class PublisherListFragment2 : Fragment() {

    /**
     * Assigned only by the paging callback, so context menu, result and done handling rely on a
     * list response having already arrived.
     */
    private lateinit var mCommonItemAdapter: ItemCollection<Itemable>
    private var book: Book? = null
    /**
     * 0 makes a row tap open that publisher's details; any other value makes a row tap do nothing
     * in this fragment.
     */
    private var mode: Int? = 0

    /**
     * Created on first use and shared by the initial load and every search, so the last response
     * to arrive sets the list. The book's current publisher is passed to the adapter so it can
     * start with that publisher marked.
     */
    private val callbackLazy: PagingCallback<Publisher> by lazy {
        object : PagingCallback<Publisher> {
            override fun onDataPagingResponse(list: List<Publisher>?, links: PagingLinks?, meta: PagingMeta?) {
                if (list != null) {
                    // Stops when the fragment is no longer attached to an activity, since the new
                    // adapter is built with one.
                    val activity1 = activity ?: return
                    mCommonItemAdapter = SingleSelectCheckBoxListAdapter(activity1, list, book?.publisher, DrawableIds.selectedIcon)
                    val listView1 = view?.findViewById<ListView>(ResourceIds.publisherList)
                    // A response that arrives after the view is destroyed finds no list view and
                    // is not shown.
                    listView1?.adapter = mCommonItemAdapter as android.widget.ArrayAdapter<*>
                }
            }

            override fun onError(response: ErrorResponse?) {
                showErrors(this@PublisherListFragment2, response, null)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(ResourceIdGroupOne.fragmentPublisherList, container, false)
    }


    override fun onContextItemSelected(item: MenuItem): Boolean {
        val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val bundle = Bundle()
        // The long-pressed row's position from the menu info indexes the adapter's current list,
        // which is the result of the latest search.
        val publisher = mCommonItemAdapter.getItem(info.position)
        bundle.putSerializable(Publisher::class.java.name, publisher);

        if (item.itemId == ResourceIdGroupTwo.edit) {
            // Request code 96 must match the branch in onActivityResult that handles the publisher
            // returned from editing.
            CommonActivity.launcher.launch(
                activity, PublisherEditFragment::class.java, bundle,
                96, ResourceIdGroupTwo.edit, true
            )
        }

        return super.onContextItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (resultCode == Activity.RESULT_OK) {
            val publisher = intent?.getSerializableExtra(Publisher::class.java.name) as Publisher
            // 94 is the add request from the floating button and 96 the edit request from the
            // context menu; other codes, such as the 0 used when opening details, change nothing
            // here.
            when (requestCode) {

                94 -> {
                    mCommonItemAdapter.addItem(publisher)
                }

                96 -> {
                    mCommonItemAdapter.removeItem(publisher)
                }
            }
        }
    }

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        // Each keystroke sends a new query filtered by the whole current text. It uses a fresh api
        // object and the progress bar if the view still exists.
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            val api = PublisherApi(context)
            val name = p0.toString()
            api.getPublishers(
                name, null, callbackLazy,
                view?.findViewById(ResourceIds.progressBar)
            )
        }

        override fun afterTextChanged(p0: Editable?) {
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        activity?.setTitle(ResourceIdGroupTwo.publisherListTitle)

        val bundle = LibraryArgs.companion.getLibraryArguments(this)
        // Null when no book was passed or the value is not a Book; that means browsing, with no
        // select menu and nothing preselected.
        book = bundle.getSerializable(Book::class.java.name) as? Book
        // Bundle.getInt yields 0 when the key is missing, so tapping a row to open details is the
        // default behaviour.
        mode = bundle.getInt(CommonActivity.modeKey)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The selection menu is only shown when picking a publisher for a book
        if (book != null) inflater.inflate(MenuLayouts.selectMenu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            ResourceIds.actionDone -> {
                activity?.let {
                    val returnIntent = Intent()
                    // The callback always builds a SingleSelectCheckBoxListAdapter, which is what
                    // exposes the selected item.
                    val adapter1 = mCommonItemAdapter as SingleSelectCheckBoxListAdapter
                    // Keeps the book's current publisher if nothing is selected.
                    (adapter1.selectedItem as? Publisher)?.let { p -> book?.publisher = p }
                    returnIntent.putExtra(Book::class.java.name, book)
                    it.setResult(Activity.RESULT_OK, returnIntent)
                    it.finish()
                }
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerForContextMenu(view.findViewById(ResourceIds.publisherList))
        val autoCompleteTextView =
            view.findViewById<AutoCompleteTextView>(ResourceIds.searchInput)
        autoCompleteTextView.addTextChangedListener(textWatcher)

        val listView = view.findViewById<ListView>(ResourceIds.publisherList)
        // The tapped publisher is read from the list view's adapter, so it matches the rows
        // currently shown.
        listView.setOnItemClickListener { parent, view, position, id ->
            if (mode == 0) {
                val bundle1 = Bundle()
                val publisher1 = parent.getItemAtPosition(position) as Publisher
                bundle1.putSerializable(Publisher::class.java.name, publisher1)
                // Launched with request code 0, which onActivityResult does not handle, so
                // returning from details leaves the list as it is.
                CommonActivity.launcher.launch(
                    activity,
                    PublisherDetailFragment3::class.java, bundle1, 0, true
                )
            }
        }

        val floatingActionButton =
            view.findViewById<FloatingActionButton>(ResourceIds.addButton)

        floatingActionButton.setOnClickListener {
            val bundle = Bundle()
            val publisher =
                Publisher()
            // Prefills the new publisher with the trimmed search text, so typing "  north press "
            // and tapping add starts the form with "north press".
            publisher.name = autoCompleteTextView.text.toString().trim()
            bundle.putSerializable(Publisher::class.java.name, publisher)
            // Request code 94 routes the saved publisher to the add branch in onActivityResult.
            CommonActivity.launcher.launch(
                activity, PublisherEditFragment::class.java, bundle,
                94, ResourceIdGroupTwo.newPublisherTitle, true
            )
        }

        // Passing the button ties its presence to the create permission, unlike the view-less
        // check used for the context menu.
        LibrarySession.Companion.checkPermission(
            AccessPermission.publisher_create, floatingActionButton
        )

        // First load with no name filter; later loads come from the text watcher as the search
        // text changes.
        val api = PublisherApi(context)
        api.getPublishers(
            null, null, callbackLazy,
            view.findViewById(ResourceIds.progressBar)
        )
    }

    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        // Only the publisher list is registered for a context menu, and the id check keeps any
        // other view from getting the edit item.
        if (v.id == ResourceIds.publisherList) {
            val prefs = UserPrefs.get(context!!)
            // Without stored preferences or a signed-in user, no edit item is added and the menu
            // stays empty.
            if (prefs != null && prefs.user != null) {
                // No view is passed, so the check does not show or hide the add button; the result
                // decides whether edit is offered.
                val check = LibrarySession.Companion.checkPermission(
                    AccessPermission.publisher_edit, null
                )
                if (check) {
                    menu.add(
                        0,
                        ResourceIdGroupTwo.edit,
                        0,
                        ResourceIdGroupTwo.edit
                    )
                }
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo)
    }


}
