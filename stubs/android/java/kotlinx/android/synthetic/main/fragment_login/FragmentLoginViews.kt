// Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin
// (kotlinx.android.synthetic) generated for layout/fragment_login.xml. That plugin does not exist for
// Kotlin 2 or for a Maven build, so the accessors LoginFragment uses are written out here: each one
// looks its view up by id in the fragment's view (the plugin's accessors did the same, with a cache).
package kotlinx.android.synthetic.main.fragment_login

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.zalberio.aflibrary.R

/**
 * With no fragment view these throw at once; the plugin's accessors returned null instead.
 */
val Fragment.et_username: TextInputEditText
    get() = view!!.findViewById(R.id.et_username)

val Fragment.et_password: TextInputEditText
    get() = view!!.findViewById(R.id.et_password)

val Fragment.btn_login: Button
    get() = view!!.findViewById(R.id.btn_login)

val Fragment.tv_pass_reset: TextView
    get() = view!!.findViewById(R.id.tv_pass_reset)

val Fragment.btn_register: Button
    get() = view!!.findViewById(R.id.btn_register)
