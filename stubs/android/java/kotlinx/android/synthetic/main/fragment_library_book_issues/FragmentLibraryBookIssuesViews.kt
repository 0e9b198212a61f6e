// Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin
// (kotlinx.android.synthetic) generated for layout/fragment_library_book_issues.xml. That plugin does not exist for
// Kotlin 2 or for a Maven build, so the accessors LibraryBookIssuesFragment uses are written out here: each one
// looks its view up by id in the fragment's view (the plugin's accessors did the same, with a cache).
package kotlinx.android.synthetic.main.fragment_library_book_issues

import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.zalberio.aflibrary.R

/**
 * With no fragment view these accessors throw at once; the plugin's accessors returned null
 * instead.
 */
val Fragment.keywordText: EditText
    get() = view!!.findViewById(R.id.keywordText)

val Fragment.issueFilterGroup: RadioGroup
    get() = view!!.findViewById(R.id.issueFilterGroup)

val Fragment.allIssueFilterRadio: RadioButton
    get() = view!!.findViewById(R.id.allIssueFilterRadio)

val Fragment.readingIssueFilterRadio: RadioButton
    get() = view!!.findViewById(R.id.readingIssueFilterRadio)

val Fragment.collectedIssueFilterRadio: RadioButton
    get() = view!!.findViewById(R.id.collectedIssueFilterRadio)

val Fragment.orderButton: ImageButton
    get() = view!!.findViewById(R.id.orderButton)

val Fragment.progressBar: ProgressBar
    get() = view!!.findViewById(R.id.progressBar)

val Fragment.issueList: ListView
    get() = view!!.findViewById(R.id.issueList)
