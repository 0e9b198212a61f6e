// Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin
// (kotlinx.android.synthetic) generated for layout/fragment_code_picker.xml. That plugin does not exist for
// Kotlin 2 or for a Maven build, so the accessors CodePickerFragment uses are written out here: each one
// looks its view up by id in the fragment's view (the plugin's accessors did the same, with a cache).
package kotlinx.android.synthetic.main.fragment_code_picker

import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalberio.aflibrary.R

/**
 * These throw while the fragment has no view; the plugin's accessors returned null.
 */
val Fragment.selectCodeTV: TextView
    get() = view!!.findViewById(R.id.selectCodeTV)

val Fragment.codeListView: ListView
    get() = view!!.findViewById(R.id.codeListView)

val Fragment.cancelButton: Button
    get() = view!!.findViewById(R.id.cancelButton)
