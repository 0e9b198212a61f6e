// Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin
// (kotlinx.android.synthetic) generated for layout/fragment_library_search.xml. That plugin does not exist for
// Kotlin 2 or for a Maven build, so the accessors LibrarySearchFragment uses are written out here: each one
// looks its view up by id in the fragment's view (the plugin's accessors did the same, with a cache).
package kotlinx.android.synthetic.main.fragment_library_search

import android.widget.ListView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.zalberio.aflibrary.R

/**
 * With no fragment view this throws at once; the plugin's accessor returned null instead.
 */
val Fragment.libraryListView: ListView
    get() = view!!.findViewById(R.id.libraryListView)

val Fragment.progressBar: ProgressBar
    get() = view!!.findViewById(R.id.progressBar)
