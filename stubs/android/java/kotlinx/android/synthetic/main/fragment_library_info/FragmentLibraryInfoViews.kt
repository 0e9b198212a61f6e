// Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin
// (kotlinx.android.synthetic) generated for layout/fragment_library_info.xml. That plugin does not exist for
// Kotlin 2 or for a Maven build, so the accessors LibraryInfoFragment uses are written out here: each one
// looks its view up by id in the fragment's view (the plugin's accessors did the same, with a cache).
package kotlinx.android.synthetic.main.fragment_library_info

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zalberio.aflibrary.R

/**
 * With no fragment view this throws at once; the plugin's accessor returned null instead.
 */
val Fragment.recyclerView: RecyclerView
    get() = view!!.findViewById(R.id.recyclerView)

val Fragment.fab: FloatingActionButton
    get() = view!!.findViewById(R.id.fab)
