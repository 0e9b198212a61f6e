/*
 * Lets the user held in prefs edit their profile and send it to the server. onViewCreated wires
 * two date fields, their picker buttons and a blood-group spinner. If prefs already hold a user,
 * it also fetches the current user so that fillFields can load the form. Choosing Save from the
 * options menu runs saveUser, which reads every field into a request body and sends it with the
 * stored user's id. On success the user is written to prefs and returned to the calling activity
 * before it finishes; on failure the errors are shown and the form stays open.
 */
package com.zalberio.aflibrary.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.BaseApplication
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.customviews.DatePickerField
import com.zalberio.afcommonlibrary.models.BloodGroup
import com.zalberio.afcommonlibrary.models.User
import com.zalberio.afcommonlibrary.models.UserPrefs
import com.zalberio.afcommonlibrary.util.DatePickerFragment
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.hideKeyboard
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.showErrors
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.showToast
import com.zalberio.aflibrary.Layouts
import com.zalberio.aflibrary.MenuLayouts
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.auth.business.AuthService
import com.zalberio.aflibrary.ui.http.UserApi
import com.zalberio.aflibrary.user.models.UserEditHttpRequestBody

class UserEditFragment : Fragment() {

    /**
     * Both date wrappers are assigned in onViewCreated, and any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mLastBloodDonatedAtEditTextDateMask: DatePickerField
    private lateinit var mDobEditTextDateMask: DatePickerField
    /**
     * Taken from the application in onViewCreated; when it or its user is null, neither the fetch
     * nor the save happens.
     */
    private var prefs: UserPrefs? = null
    private val userCallback: DataCallback<User> = object : DataCallback<User> {
        override fun onDataResponse(user: User?, message: String?) {
            // A null user leaves the form unchanged.
            user?.let { fillFields(it) }
        }

        override fun onError(error: ErrorResponse?) {
            showErrors(this@UserEditFragment, error, null)
        }

    }

    /**
     * The picker opens on the field's current date, and because the field itself is the listener,
     * the chosen date is written straight back into it.
     */
    private fun showDobPicker() {
        val date = mDobEditTextDateMask.date
        val picker = DatePickerFragment.newInstance(date)
        picker.setDatePickerListener(mDobEditTextDateMask)
        picker.show(childFragmentManager, "dobDatePicker")
    }

    /**
     * Works like showDobPicker for the last-donation field, but the dialog is shown through
     * fragmentManager instead of childFragmentManager, and its own tag keeps the two dialogs
     * apart.
     */
    private fun showLastDonatedPicker() {
        val date = mLastBloodDonatedAtEditTextDateMask.date
        val picker = DatePickerFragment.newInstance(date)
        picker.setDatePickerListener(mLastBloodDonatedAtEditTextDateMask)
        picker.show(fragmentManager!!, "lastBloodDonatedAtDatePicker")
    }

    /**
     * Each `!!` throws when the view is gone. The catches only log, so fields set before the
     * failure keep their new values and the rest stay as they were.
     */
    private fun fillFields(user: User) {
        try {
            view?.findViewById<EditText>(ResourceIds.firstNameEditText)!!.setText(user.first_name)

            view?.findViewById<EditText>(ResourceIds.surnameEditText)!!.setText(user.surname)

            view?.findViewById<EditText>(ResourceIds.addressEditText)!!.setText(user.address)

            view?.findViewById<EditText>(ResourceIds.nicknameEditText)!!.setText(user.nickname)

            view?.findViewById<EditText>(ResourceIds.mobileEditText)!!.setText(user.mobile)

            view?.findViewById<EditText>(ResourceIds.emailEditText)!!.setText(user.email)

            user.blood_group?.let {
                // Position equals ordinal only because the spinner adapter lists
                // BloodGroup.values() in declaration order; a null blood group leaves the
                // selection unchanged.
                view?.findViewById<Spinner>(ResourceIds.bloodGroupSpinner)!!.setSelection(it.ordinal)
            }
            // Both dates use the same pattern as saveUser (four-digit year, then two-digit month
            // and day), so a loaded date is saved back in the same form.
            mDobEditTextDateMask.setDate(user.dob, "yyyy-MM-dd")
            mLastBloodDonatedAtEditTextDateMask.setDate(user.last_blood_donated_at, "yyyy-MM-dd")

        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Does nothing when prefs or its user is null, and the id sent comes from the stored user, not
     * from the form.
     */
    private fun saveUser() {
        prefs?.user?.let { currentUser ->
            UserEditHttpRequestBody().also { user ->
                user.first_name = view?.findViewById<EditText>(ResourceIds.firstNameEditText)!!.text.toString()
                user.surname = view?.findViewById<EditText>(ResourceIds.surnameEditText)!!.text.toString()
                user.nickname = view?.findViewById<EditText>(ResourceIds.nicknameEditText)!!.text.toString()
                user.address = view?.findViewById<EditText>(ResourceIds.addressEditText)!!.text.toString()
                user.mobile = view?.findViewById<EditText>(ResourceIds.mobileEditText)!!.text.toString()
                user.email = view?.findViewById<EditText>(ResourceIds.emailEditText)!!.text.toString()
                user.dob = mDobEditTextDateMask.formatDate("yyyy-MM-dd")
                // The selected item is cast straight to BloodGroup, which matches the values()
                // adapter set in onViewCreated.
                user.blood_group = view?.findViewById<Spinner>(ResourceIds.bloodGroupSpinner)?.selectedItem as BloodGroup
                user.last_blood_donated_at = mLastBloodDonatedAtEditTextDateMask.formatDate("yyyy-MM-dd")

                UserApi(context).updateUser(currentUser.id, user, object : DataCallback<User> {

                    override fun onDataResponse(user: User?, message: String?) {

                        hideKeyboard(this@UserEditFragment)
                        // The message is shown only when the server sends one.
                        message?.let { showToast(this@UserEditFragment, it, true) }

                        prefs?.let { prefs ->
                            prefs.user = user ?: currentUser
                            prefs.save(activity)
                        }
                        val intent = Intent()
                        // The result extra is the user returned by the server, as now saved in
                        // prefs.
                        intent.putExtra(User::class.java.name, user ?: currentUser)
                        // RESULT_OK with the user extra lets the launching activity pick up the
                        // update, and finish closes the edit screen.
                        activity?.setResult(Activity.RESULT_OK, intent)
                        activity?.finish()
                    }

                    // Nothing is stored and the activity stays open, so the form can be corrected
                    // and saved again.
                    override fun onError(error: ErrorResponse?) {
                        showErrors(this@UserEditFragment, error, null)
                        hideKeyboard(this@UserEditFragment)
                    }

                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu is called and the Save item appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(MenuLayouts.userEditMenu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(Layouts.fragmentUserEdit, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Save is handled here, but the call still falls through to super rather than returning
        // true itself.
        if (item.itemId == ResourceIds.actionSave) {
            saveUser()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be read before the check below, because the fetch only starts when a user is
        // already stored.
        prefs = BaseApplication.getInstance().userPrefs

        val ed1 = view?.findViewById<EditText>(ResourceIds.dobEditText)
        mDobEditTextDateMask = DatePickerField(ed1 as EditText)

        val ed2 = view?.findViewById<EditText>(ResourceIds.lastBloodDonatedAtEditText)
        mLastBloodDonatedAtEditTextDateMask = DatePickerField(ed2 as EditText)


        // The stored user only decides whether to fetch; the form is filled from the freshly
        // fetched user in userCallback.
        prefs?.user?.let {
            AuthService(activity).fetchCurrentUser(userCallback)
        }

        view?.findViewById<ImageButton>(ResourceIds.dobPickerButton)!!.setOnClickListener {
            showDobPicker()
        }

        view?.findViewById<ImageButton>(ResourceIds.lastBloodDonatedAtPickerButton)!!.setOnClickListener {
            showLastDonatedPicker()
        }

        // Built from BloodGroup.values(), so spinner positions equal enum ordinals, which both
        // fillFields and saveUser depend on.
        view?.findViewById<Spinner>(ResourceIds.bloodGroupSpinner)!!.adapter =
            ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, BloodGroup.values())

    }

}
