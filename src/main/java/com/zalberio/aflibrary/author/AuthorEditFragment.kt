/*
 * Edits one author's name and saves it through AuthorApi. onCreate reads an Author from the
 * library arguments under its class name, and onViewCreated copies its name into the authorName
 * field. The save menu item trims that field into the author and sends it. On success the host
 * activity finishes with RESULT_OK and the returned author under the same key. On failure the
 * server's errors are shown against the name field.
 */
package com.zalberio.aflibrary.author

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
import com.zalberio.afcommonlibrary.extensions.NullChecksKt.runIfNull
import com.zalberio.afcommonlibrary.extensions.stringToEditable
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.author.api.AuthorApi
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.models.Author

class AuthorEditFragment : Fragment() {
    private var author: Author? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val bundle = LibraryArgs.companion.getLibraryArguments(this)
        // The safe cast leaves author null when the key is missing or holds another type, and
        // saveAuthor then works on a new Author instead.
        author = bundle.getSerializable(Author::class.java.name) as? Author

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.author_edit_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_author_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The field is only prefilled when an author was passed in; otherwise the user starts from
        // an empty name.
        author?.let { showAuthorName(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> saveAuthor()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun saveAuthor() {
        // Makes sure there is an author object to fill, so the let block below always runs and a
        // save can start without an author from the arguments.
        runIfNull(author){
            author = Author()
        }
        author?.let {
            val name = requireView().findViewById<EditText>(R.id.authorName)
                .text.toString().trim()
            it.name = name
            AuthorApi(activity).saveAuthor(it, saveCallback)
        }
    }

    private val saveCallback = object : DataCallback<Author> {
        override fun onError(response: ErrorResponse?) {
            val formValidations = HashMap<String, View?>()
            // The "name" key ties server validation errors for that field to the EditText; view is
            // read with ?. because the fragment's view may already be gone when the response
            // arrives.
            formValidations["name"] = view?.findViewById<EditText>(R.id.authorName)
            response?.showErrors(activity, formValidations)
        }

        override fun onDataResponse(dataObj: Author?, message: String?) {
            this@AuthorEditFragment.hideKeyboard()
            val intent = Intent()
            if (dataObj != null) {
                // Copies the id returned by the server back onto the local author, so a later save
                // from this screen sends that id.
                author?.id = dataObj.id
            }
            // The extra key matches the one AuthorListFragment.onActivityResult reads, so the list
            // receives the saved author.
            intent.putExtra(Author::class.java.name, dataObj)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }

    }

    private fun showAuthorName(author: Author) {
        requireView().findViewById<EditText>(R.id.authorName)
            .text = author.name.stringToEditable()
    }
}
