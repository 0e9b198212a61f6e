/*
 * Edits a library member, new or existing, and sends it to LibraryMemberApi when the save menu
 * item is chosen. onCreate reads the library, the member and an optional member request from the
 * arguments and the session, and loads a suggested next code from SharedPreferences. onViewCreated
 * wires the fields, the two date pickers and the buttons that open other screens, whose results
 * come back through onActivityResult, routed by the request codes in the companion. The user,
 * memberType and member fields are state that those results change and that saveMember copies into
 * member before the call. On success, saveCallback stores the next code, updates the session
 * counts and returns the member to the calling activity.
 */
package com.zalberio.aflibrary.library.members2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.customviews.DatePickerField
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.hideKeyboard
import com.zalberio.afcommonlibrary.extensions.NullChecksKt.runIfNullElse
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.showToast
import com.zalberio.afcommonlibrary.extensions.EditableExtensionsKt.stringToEditable
import com.zalberio.afcommonlibrary.models.Role
import com.zalberio.afcommonlibrary.models.User
import com.zalberio.afcommonlibrary.util.EditTextLengthLimiter
import com.zalberio.afcommonlibrary.util.CodePaddingKt.padWithZeros
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.CodePickerFragment
import com.zalberio.aflibrary.library.CodePickerFragment.OnCodeSelectedListener
import com.zalberio.aflibrary.library.RoleSelectFragment
import com.zalberio.aflibrary.library.membertype.models.LibraryMemberType
import com.zalberio.aflibrary.library.membertypeui.MemberTypePickerFragment
import com.zalberio.aflibrary.library.members.LibraryMemberApi
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.library.models.LibraryMemberRequest
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.session.LibrarySession
import com.zalberio.aflibrary.views.helpers.AvatarBinder
import java.util.Calendar
import java.util.HashMap

class MemberFormFragment : Fragment(), OnCodeSelectedListener {

    /**
     * Store for the suggested next code, opened in onCreate. saveNextMemberCode needs it to be
     * non-null.
     */
    private var preferences: SharedPreferences? = null

    private var memberRequest: LibraryMemberRequest? = null
    private var user: User? = null
    private var userImageView: ImageView? = null
    private var memberType: LibraryMemberType? = null
    private var memberFromPicker: DatePickerField? = null
    private var memberToPicker: DatePickerField? = null
    /**
     * A value of 0 means no suggestion, and showNextMemberCode then leaves the suggestion text
     * untouched.
     */
    private var nextMemberCode: Int = 0
    private var library: Library? = null
    private var member: LibraryMember? = null

    /**
     * Receives the result of LibraryMemberApi.saveMember. A success ends the hosting activity, and
     * an error leaves the form open so it can be corrected.
     */
    private val saveCallback = object : DataCallback<LibraryMember> {
        override fun onDataResponse(data: LibraryMember?, message: String?) {
            // Reads the code still shown in the field, so this must run before finish tears the
            // view down.
            saveNextMemberCode()
            message?.let { showToast(this@MemberFormFragment, it, true) }
            hideKeyboard(this@MemberFormFragment)

            val resultIntent = Intent()

            // The server's id decides whether the local member is updated, but the result intent
            // always carries member, even when no id came back.
            if (data?.id != null) {
                member?.also {
                    // A null id before this save means a new member was created. The session
                    // library then counts one more member and one less pending member request.
                    if (it.id == null) {
                        LibrarySession.Companion.getLibrary()?.also { session ->
                            session.total_members++
                            session.total_member_requests--
                        }
                    }

                    it.id = data.id
                    it.user = user
                }

            }

            resultIntent.putExtra(LibraryMember::class.java.name, member)

            activity?.setResult(Activity.RESULT_OK, resultIntent)
            activity?.finish()
        }

        // Maps the server's field keys to the views that should show each error. member_request_id
        // maps to null because no field on the form stands for it.
        override fun onError(errorResponse: ErrorResponse?) {
            val errorViews = HashMap<String, View?>()
            errorViews["user_id"] = view?.findViewById<View>(R.id.userText)
            errorViews["member_code"] = view?.findViewById<View>(R.id.memberCodeEditText)
            errorViews["member_from"] = view?.findViewById<View>(R.id.memberFromEdit)
            errorViews["member_to"] = view?.findViewById<View>(R.id.memberToEdit)
            errorViews["member_request_id"] = null
            errorViews["role_ids"] = view?.findViewById<View>(R.id.roleText)

            errorResponse?.showErrors(activity, errorViews)
        }
    }

    /**
     * On losing focus, the typed member code is passed through formatMemberCode so it is padded to
     * the library's code length. Exceptions are only printed, so focus changes never crash the
     * form.
     */
    private val focusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        if (!hasFocus) {
            try {
                val fn = requireView().findViewById<EditText>(R.id.memberCodeEditText).text.toString()
                formatMemberCode(fn)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // The arguments bundle carries the library, the member and the member request, each stored
        // under its class name as the key.
        val args = LibraryArgs.companion.getLibraryArguments(this)

        preferences = activity?.getSharedPreferences("NEXT_MEMBER_CODE", Context.MODE_PRIVATE)
        nextMemberCode = preferences?.getInt("NEXT_MEMBER_CODE", 0) ?: 0

        library = args.getSerializable(Library::class.java.name) as? Library
        // The library held by the session takes priority, and the one passed in the arguments is
        // only a fallback.
        library = LibrarySession.Companion.getLibrary() ?: library

        member = args.getSerializable(LibraryMember::class.java.name) as? LibraryMember

        // Start a new member when none was passed, otherwise take over its user and type
        runIfNullElse(member, {
            member = LibraryMember()
        }) {
            member?.also {
                user = it.user
                memberType = it.member_type
            }
        }

        // This runs after the member block, so a member request that is passed in overrides the
        // user and type taken from the member.
        memberRequest = args.getSerializable(LibraryMemberRequest::class.java.name) as? LibraryMemberRequest

        memberRequest?.also {
            user = it.user
            memberType = it.member_type
        }
    }

    /**
     * Only RESULT_OK results are handled. The member-request and member-type cases fall through to
     * showMemberType. The role case updates the role text itself and returns early.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                ACTIVITY_REQUEST_CODE_MEMBER_REQUEST -> {
                    // A new request replaces both the user and the member type, even when the
                    // returned extra is missing and they become null.
                    memberRequest = data?.getSerializableExtra(LibraryMemberRequest::class.java.name) as? LibraryMemberRequest

                    user = memberRequest?.user
                    memberType = memberRequest?.member_type

                    showUser()

                }
                ACTIVITY_REQUEST_CODE_MEMBER_TYPE -> {
                    memberType = data?.getSerializableExtra(LibraryMemberType::class.java.name) as LibraryMemberType
                }

                ACTIVITY_REQUEST_CODE_ROLE -> {
                    // The role list is replaced outright. The text view is then rebuilt as "A, B,
                    // " with a trailing separator, or flagged with an error when the list is
                    // empty.
                    member?.roles = data?.getParcelableArrayListExtra("SELECTED_ROLES")

                    val rolesTextView: TextView = view?.findViewById<TextView>(R.id.roleText) ?: return
                    val roles: List<Role> = member?.roles ?: return

                    rolesTextView.text = ""

                    if (roles.isEmpty()) {
                        rolesTextView.text = getString(R.string.pick_a_role)
                        rolesTextView.error = getString(R.string.pick_a_role)
                        return
                    }

                    for (role in roles) {
                        rolesTextView.append(role.display_name + ", ")
                    }

                    rolesTextView.error = null
                    return
                }

                else -> return
            }

            showMemberType()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_save, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_member_form, container, false)
    }

    /**
     * Save does not consume the event, because the superclass result is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> saveMember()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Needs nextMemberCode from onCreate, and the library's code length to pad the suggestion.
        showNextMemberCode()

        // The picker reports back through onCodeSelected, since this fragment is set as its
        // listener.
        requireView().findViewById<Button>(R.id.generateCodeButton).setOnClickListener {
            val picker = CodePickerFragment.create(library, "member", library?.member_code_length)
            picker.setListener(this)
            picker.show(parentFragmentManager, "dialog")
        }

        // Tapping the suggestion copies the suggested code into the member code field.
        requireView().findViewById<LinearLayout>(R.id.memberCodeSuggestionLayout)?.setOnClickListener {
            val codeMember: EditText = requireView().findViewById(R.id.memberCodeEditText)
            codeMember.text = stringToEditable(requireView().findViewById<TextView>(R.id.suggestedMemberCodeText).text.toString())
        }

        val memberTypeLayout: LinearLayout = requireView().findViewById(R.id.memberTypeLayout)

        // The library must be set by this point. The member type row is shown only when the
        // library uses member types.
        memberTypeLayout.visibility = if (library!!.has_member_type!!) View.VISIBLE else View.GONE

        EditTextLengthLimiter.setMaxLength(requireView().findViewById(R.id.memberCodeEditText), library!!.member_code_length)
        requireView().findViewById<EditText>(R.id.memberCodeEditText).onFocusChangeListener = focusChangeListener

        // The user can only be picked for a member that has no id yet. Tapping the field for a
        // saved member does nothing.
        requireView().findViewById<EditText>(R.id.userText).setOnClickListener {
            member!!.also {
                when (it.id) {
                    null -> {
                        val bundle = Bundle()

                        bundle.putSerializable(LibraryMember::class.java.name, member)
                        bundle.putSerializable(Library::class.java.name, library)

                        //memberRequest e user thakbe
                        CommonActivity.launcher.launchFragmentWithBundleForResult(requireActivity(), MemberRequestPickerFragment::class.java, bundle, ACTIVITY_REQUEST_CODE_MEMBER_REQUEST, R.string.select_a_member_request, true)
                    }
                }
            }

        }

        requireView().findViewById<EditText>(R.id.memberTypeText).setOnClickListener {
            val bundle = LibraryArgs.companion.createLibraryArguments(library!!)
            CommonActivity.launcher.launchFragmentWithBundleForResult(requireActivity(), MemberTypePickerFragment::class.java, bundle, ACTIVITY_REQUEST_CODE_MEMBER_TYPE, R.string.member_types, true)
        }

        // The date pickers must exist before bindMemberToForm, which dereferences them. The "from"
        // date defaults to today.
        val cal1 = Calendar.getInstance()
        memberFromPicker = DatePickerField(view.findViewById(R.id.memberFromEdit), cal1.time)
        requireView().findViewById<ImageButton>(R.id.memberFromPickerBtn).setOnClickListener {
            memberFromPicker!!.showDatePicker(activity as AppCompatActivity)
        }

        // DatePickerField already received cal1.time as a Date, so moving cal1 forward only
        // affects the "to" default, which becomes one year after today.
        cal1.add(Calendar.YEAR, 1)

        memberToPicker = DatePickerField(view.findViewById(R.id.memberToEdit), cal1.time)
        view.findViewById<View>(R.id.memberToPickerBtn).setOnClickListener {
            memberToPicker!!.showDatePicker(activity as AppCompatActivity)
        }

        showUser()
        showMemberType()

        // For an existing member this overwrites the default dates, the code, the roles and the
        // remarks. A new, empty LibraryMember simply writes its null values.
        bindMemberToForm()

        requireView().findViewById<LinearLayout>(R.id.roleLinear).setOnClickListener {
            val bundle = Bundle()
            // The current roles are passed along so that the role screen can show them as already
            // selected.
            bundle.putParcelableArrayList("SELECTED_ROLES", member?.roles)
            CommonActivity.launcher.launchFragmentWithBundleForResult(requireActivity(), RoleSelectFragment::class.java, bundle, ACTIVITY_REQUEST_CODE_ROLE, R.string.select_a_role, true)
        }
    }

    /**
     * A null code from the picker is ignored, and the field keeps its current text.
     */
    override fun onCodeSelected(code: String?) {
        if (code != null) {
            formatMemberCode(code)
        }
    }

    companion object {
        /**
         * The three values differ, so onActivityResult can tell the three result sources apart.
         */
        private const val ACTIVITY_REQUEST_CODE_MEMBER_TYPE = 201
        private const val ACTIVITY_REQUEST_CODE_ROLE = 99
        private const val ACTIVITY_REQUEST_CODE_MEMBER_REQUEST = 94
    }

    /**
     * Copies the current form state into member field by field, then saves it. The library must
     * have an id by now.
     */
    private fun saveMember() {
        val memberApi = LibraryMemberApi(requireActivity())

        member?.also {
            it.user_id = user?.id

            memberType?.also { memberType ->
                it.member_type_id = memberType.id
            }

            it.library_id = library?.id!!
        }

        // Calling the listener directly pads the code even when the field still has focus, so the
        // saved code matches what the formatting rule produces.
        focusChangeListener.onFocusChange(view?.findViewById<EditText>(R.id.memberCodeEditText), false)

        member?.also {
            // When the view is gone, the safe call yields null and toString turns that into the
            // text "null".
            it.member_code = view?.findViewById<EditText>(R.id.memberCodeEditText)?.text.toString()
        }
        member?.also {
            it.member_from = memberFromPicker?.formatDate("yyyy-MM-dd")
        }
        member?.also {
            it.member_to = memberToPicker?.formatDate("yyyy-MM-dd")
        }

        // Links the member to the request chosen in onCreate or through the picker. When there is
        // no request, the earlier member_request_id is left as it was.
        memberRequest?.also {
            member?.also { lmember ->
                lmember.member_request_id = it.id
            }
        }

        member?.also {
            it.remarks = view?.findViewById<EditText>(R.id.remarksEdit)?.text.toString()
        }

        member?.also {
            memberApi.saveMember(it, saveCallback)
        }
    }

    /**
     * Pads the code with padWithZeros to member_code_length. When library is null, let yields null
     * and the field is set from that null.
     */
    private fun formatMemberCode(code: String) {
        requireView().findViewById<EditText>(R.id.memberCodeEditText).text =
            library?.let {
                stringToEditable(padWithZeros(it.member_code_length, code))
            }
        requireView().findViewById<EditText>(R.id.memberCodeEditText).error = null
    }

    /**
     * Fills the form from member. It is called once from onViewCreated, after the pickers exist.
     */
    private fun bindMemberToForm() {

        val member = this.member ?: return

        requireView().findViewById<EditText>(R.id.memberCodeEditText).setText(member.member_code)
        memberFromPicker!!.setDate(member.member_from, "yyyy-MM-dd")
        memberToPicker!!.setDate(member.member_to, "yyyy-MM-dd")

        val rolesTextView: TextView? = requireView().findViewById(R.id.roleText)
        val roles: List<Role>? = member.roles

        // The roles are written as "A, B, ", the same format onActivityResult produces.
        if (rolesTextView != null && roles != null) {
            rolesTextView.text = ""
            for (role in roles) {
                rolesTextView.append(role.display_name)
                rolesTextView.append(", ")
            }
        }

        requireView().findViewById<EditText>(R.id.remarksEdit).setText(member.remarks)
    }

    /**
     * Shows the chosen type's name and clears any error. Otherwise it shows the member_types
     * string as a placeholder.
     */
    private fun showMemberType() {
        if (memberType != null) {
            val editText = view?.findViewById<EditText>(R.id.memberTypeText)
            editText?.setText(memberType!!.name)
            requireView().findViewById<EditText>(R.id.memberTypeText).error = null
            return
        }

        view?.findViewById<EditText>(R.id.memberTypeText)?.setText(R.string.member_types)
    }

    private fun showNextMemberCode() {
        if (nextMemberCode > 0) {
            val view = requireView().findViewById<TextView>(R.id.suggestedMemberCodeText)
            view.text = library?.let { padWithZeros(it.member_code_length, nextMemberCode.toString()) }
        }
    }


    /**
     * Does nothing when no user is chosen, so text typed earlier stays in place. The photo only
     * loads when userImageView has been set.
     */
    private fun showUser() {
        if (user != null) {
            if (userImageView != null) {
                AvatarBinder.loadUserPhoto(userImageView!!, user!!, false, null)
            }
            requireView().findViewById<EditText>(R.id.userText).setText(user!!.fullName)
            requireView().findViewById<EditText>(R.id.userText).error = null
        }
    }

    /**
     * Stores the saved code plus one as the next suggestion. For example, "0042" parses to 42 and
     * 43 is stored. A code that is not a number throws inside the try, and the stored value is
     * left unchanged.
     */
    private fun saveNextMemberCode() {
        try {
            val memberCode: String = requireView().findViewById<EditText>(R.id.memberCodeEditText).text.toString()
            val nextMemberNo = memberCode.toInt() + 1

            val editor = preferences!!.edit()
            editor.putInt("NEXT_MEMBER_CODE", nextMemberNo)
            editor.apply()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
