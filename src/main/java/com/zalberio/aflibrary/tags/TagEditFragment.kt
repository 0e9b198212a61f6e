/*
 * Edits a tag's name and returns the saved tag to the calling activity. The tag is read from the
 * library arguments in onCreate and bound to the name field once the view exists. The save menu
 * action writes the trimmed input into the tag and passes it to TagDataSource. The callback copies
 * the returned id onto that same tag and finishes with RESULT_OK, or shows errors against the name
 * field.
 */
package com.zalberio.aflibrary.tags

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
import com.zalberio.afcommonlibrary.extensions.stringToEditable
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.models.Tag
import com.zalberio.aflibrary.tags2.TagDataSource

class TagEditFragment : Fragment() {
    /**
     * Shared by binding, saving and the callback; it stays null when no tag was passed in.
     */
    private var tag: Tag? = null
    private val callback = object: DataCallback<Tag> {
        // A null result leaves the activity open; the local tag is sent back, so only its id comes
        // from the returned object.
        override fun onDataResponse(data: Tag?, message: String?) {
            hideKeyboard()

            val intent = Intent()

            if (data != null) {
                tag?.id = data.id
                intent.putExtra(Tag::class.java.name, tag)

                activity?.setResult(Activity.RESULT_OK, intent);
                activity?.finish();
            }
        }

        override fun onError(error: ErrorResponse?) {
            // The error key "name" is mapped to the name input for showErrors.
            val viewMap = hashMapOf(
                "name" to view?.findViewById<View>(R.id.name_input)
            )

            error?.showErrors(activity, viewMap)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu is not called and the save action never appears.
        setHasOptionsMenu(true)

        tag = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Tag::class.java.name) as? Tag
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.tag_edit_menu, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_book, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            saveTag()
        }

        // The super result is returned even after a save is started.
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tag?.let {
            bindTag(it)
        }
    }

    /**
     * The input is trimmed, so "  poetry " is saved as "poetry". When no tag was passed in, the
     * first press only creates an empty Tag, and a later press sends it.
     */
    private fun saveTag() {
        if (tag != null) {
            tag?.name = view?.findViewById<EditText>(R.id.name_input)!!.text.toString().trim()

            TagDataSource(activity).saveTag(tag!!, callback)
        } else {
            tag = Tag()
        }
    }

    private fun bindTag(tag: Tag) {
        // stringToEditable converts the stored name into the Editable that the text field takes.
        view?.findViewById<EditText>(R.id.name_input)!!.text = tag.name.stringToEditable()
    }

}
