/*
 * Edits a publisher's name and address and returns the saved publisher to the calling activity. A
 * publisher passed in the arguments fills the two fields when the view is created. The save menu
 * action copies the trimmed field text into that publisher, or into a new one when none was
 * passed, and sends it through PublisherApi. saveCallback then either finishes the activity with
 * RESULT_OK and the publisher as an extra, or shows server errors beside the name field.
 */
package com.zalberio.aflibrary.publisher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.extensions.hideKeyboard
import com.zalberio.afcommonlibrary.extensions.runIfNull
import com.zalberio.afcommonlibrary.extensions.showToast
import com.zalberio.afcommonlibrary.extensions.stringToEditable
import com.zalberio.aflibrary.MenuLayouts
import com.zalberio.aflibrary.ResourceIdGroupOne
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.models.Publisher
import com.zalberio.aflibrary.publisher.api.PublisherApi

class PublisherEditFragment : Fragment() {

    private var publisher: Publisher? = null

    /**
     * On success only the id is taken from the response. A newly created publisher gets its server
     * id while name and address stay as typed. The extra key is the Publisher class name.
     */
    private val saveCallback = object : DataCallback<Publisher> {
        override fun onDataResponse(publisherResponse: Publisher?, message: String?) {
            // The message is shown only when the server sends one.
            message?.let { showToast(it, true) }
            hideKeyboard()
            val resultIntent = Intent().apply {
               publisherResponse?.let { publisher?.id = it.id }
                putExtra(Publisher::class.java.name, publisher)
            }
            activity?.setResult(Activity.RESULT_OK, resultIntent)
            activity?.finish()
        }

        override fun onError(errorResponse: ErrorResponse?) {
            // Only the "name" error key is tied to a view; other errors are left to showErrors.
            errorResponse?.showErrors(activity, hashMapOf("name" to view?.findViewById<View>(ResourceIds.nameInput)))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Null when no publisher was passed, which makes this a create screen.
        publisher = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Publisher::class.java.name) as? Publisher
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(MenuLayouts.publisherEditMenu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(ResourceIdGroupOne.fragmentPublisherEdit, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            ResourceIds.actionSavePublisher -> savePublisher()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For a new publisher both fields stay as laid out.
        publisher?.let { fillFields(it) }
    }

    private fun fillFields(publisher: Publisher) {
        view!!.findViewById<EditText>(ResourceIds.nameInput).setText(publisher.name.stringToEditable())
        // A null address leaves the address field untouched.
        publisher.address?.let {
            view!!.findViewById<EditText>(ResourceIds.addressInput).setText(it.stringToEditable())
        }
    }

    private fun savePublisher() {
        publisher.runIfNull { publisher = Publisher() }
        // Surrounding spaces are dropped, so "  abc  " is saved as "abc".
        publisher?.name = view?.findViewById<EditText>(ResourceIds.nameInput)!!.text.toString().trim()
        publisher?.address = view?.findViewById<EditText>(ResourceIds.addressInput)!!.text.toString().trim()
        // The activity finishes only in saveCallback, so a failed save keeps the screen open for
        // corrections.
        PublisherApi(activity).savePublisher(publisher!!, saveCallback)
    }
}
