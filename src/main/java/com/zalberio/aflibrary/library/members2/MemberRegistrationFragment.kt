/*
 * Lets the signed-in user apply for membership of the library passed in the arguments, optionally
 * choosing a member type. The type is picked on a separate screen started for result with request
 * code 201. onActivityResult stores the returned type, and refreshTypeViews copies it into the
 * form. Pressing register requires the agreement checkbox; submitRegistration then sends a
 * LibraryMemberRequest through MemberRequestApi, and requestCallback either closes the hosting
 * activity with RESULT_OK or shows the errors.
 */
package com.zalberio.aflibrary.library.members2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.extensions.showMessageDialog
import com.zalberio.afcommonlibrary.extensions.showToast
import com.zalberio.afcommonlibrary.extensions.showToastRes
import com.zalberio.afcommonlibrary.models.User
import com.zalberio.afcommonlibrary.models.UserPrefs
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.membertype.models.LibraryMemberType
import com.zalberio.aflibrary.library.membertypeui.MemberTypePickerFragment
import com.zalberio.aflibrary.library.members.LibraryRepository
import com.zalberio.aflibrary.library.members.MemberRequestApi
import com.zalberio.aflibrary.library.models.LibraryMemberRequest
import com.zalberio.aflibrary.models.Library

class MemberRegistrationFragment : Fragment() {
    /**
     * The as? cast leaves this null when the argument is absent. onViewCreated and onAddTypeClick
     * dereference it with !!, so the caller must pass a Library.
     */
    private var library: Library? = null
    /**
     * Null until the picker returns a type; while it is null, the request is sent without
     * member_type_id.
     */
    private var memberType: LibraryMemberType? = null

    /**
     * Read once in onCreate from UserPrefs. Null means nobody is signed in, and submitRegistration
     * then stops with a login message instead of sending.
     */
    private var currentUser: User? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        library = LibraryArgs.companion.getLibraryArguments(this)
            .getSerializable(Library::class.java.name) as? Library
        val prefs: UserPrefs? = UserPrefs.Companion.get(requireContext())
        currentUser = prefs?.user
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_member_registration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<EditText>(R.id.memberTypeEditText).setOnClickListener(addTypeClickListener)
        requireView().findViewById<ImageButton>(R.id.memberTypeButton).setOnClickListener(addTypeClickListener)
        requireView().findViewById<Button>(R.id.registerButton).setOnClickListener { onAgreeClick(it) }

        val memberTypeView = requireView().findViewById<LinearLayout>(R.id.memberTypeLayout)
        // This layout and memberTypeCard in refreshTypeViews both follow has_member_type, so the
        // type picker is hidden for libraries without member types.
        memberTypeView.visibility =
            if (library!!.has_member_type) android.view.View.VISIBLE
            else android.view.View.GONE

        refreshTypeViews()
    }

    /**
     * Property initializers run during construction, so this listener and requestCallback already
     * exist when onViewCreated attaches them.
     */
    private val addTypeClickListener = View.OnClickListener { view -> onAddTypeClick(view) }

    private val requestCallback = object : DataCallback<LibraryMemberRequest> {
        override fun onDataResponse(data: LibraryMemberRequest?, message: String?) {
            // The message is shown only when the server sends one.
            message?.let { this@MemberRegistrationFragment.showToast(it, true) }
            // RESULT_OK tells the screen that launched this activity that a membership request was
            // created.
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }

        override fun onError(error: ErrorResponse?) {
            this@MemberRegistrationFragment.showErrors(error)
        }
    }

    private fun onAgreeClick(view: View?) {
        val agreeCheckBox = requireView().findViewById<CheckBox>(R.id.agreementCheckBox)
        // Nothing is sent unless the box is checked; otherwise a dialog asks the user to accept
        // the agreement.
        if (!agreeCheckBox.isChecked) {
            val agreeRequiredText = getString(R.string.please_accept_the_agreement)
            showMessageDialog(agreeRequiredText)
        } else submitRegistration()
    }

    private fun onAddTypeClick(view: View) {
        // Request code 201 must match the check in onActivityResult. The picker receives the same
        // library arguments so it can list that library's types.
        CommonActivity.launchFragmentWithBundleForResult(
            activity,
            MemberTypePickerFragment::class.java,
            LibraryArgs.companion.createLibraryArguments(library!!),
            201,
            R.string.title_activity_select_member_type,
            true
        )
    }

    /**
     * Only library_id and the optional member_type_id are filled in here. The outcome arrives
     * later, asynchronously, in requestCallback.
     */
    private fun submitRegistration() {
        val libraryRepository = LibraryRepository(activity)
        val request = LibraryMemberRequest()
        if (currentUser == null) {
            showToastRes(R.string.login_required, false)
            return
        }
        request.library_id = library!!.id
        if (memberType != null) request.member_type_id = memberType!!.id

        val api = MemberRequestApi(activity)
        api.createMemberRequest(request, requestCallback)
    }

    /**
     * Called both when the view is created and after a type comes back. With no type chosen, the
     * text fields keep their layout defaults.
     */
    private fun refreshTypeViews() {
        library?.let {
            requireView().findViewById<CardView>(R.id.memberTypeCard).setVisibility(if (it.has_member_type) android.view.View.VISIBLE else android.view.View.GONE)
        }
        memberType?.let {
            requireView().findViewById<EditText>(R.id.memberTypeEditText).setText(it.name)
            requireView().findViewById<TextView>(R.id.memberTypeDescriptionText)
                .setText(it.description)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the current selection and views unchanged.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 201) {
            // A RESULT_OK reply to 201 must carry a LibraryMemberType extra under its class name,
            // because both data and the cast are non-null asserted.
            memberType =
                data!!.getSerializableExtra(LibraryMemberType::class.java.name) as LibraryMemberType
            refreshTypeViews()
        }
    }
}
