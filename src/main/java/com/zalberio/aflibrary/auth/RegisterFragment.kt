/*
 * Collects sign-up details from a form and checks them, registers the user through AuthService,
 * then sends the signed-in user to the home screen. The register button, the submit menu action
 * and the one-time-code dialog all lead into submitRegistration. It copies field values into one
 * shared UserRegisterModel, marks empty fields, and calls register only after the model's check
 * and the password strength check both pass. registerCallback saves the returned UserPrefs,
 * fetches the current user, and saves again before starting the home activity. Server errors are
 * placed back on fields through the keys built by getFieldViews.
 */
package com.zalberio.aflibrary.auth

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.material.textfield.TextInputEditText
import com.zalberio.afcommonlibrary.BaseApplication
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.APIStatus
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.OtcResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.customviews.DatePickerField
import com.zalberio.afcommonlibrary.extensions.FragmentArgs
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.extensions.EditableExtensionsKt.stringToEditable
import com.zalberio.afcommonlibrary.models.Gender
import com.zalberio.afcommonlibrary.models.User
import com.zalberio.afcommonlibrary.models.UserPrefs
import com.zalberio.afcommonlibrary.util.DatePickerFragment
import com.zalberio.afcommonlibrary.util.ErrorCallback
import com.zalberio.afcommonlibrary.util.MobileVerifier
import com.zalberio.afcommonlibrary.util.ProgressHelper
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.auth.business.AuthService
import com.zalberio.aflibrary.auth.models.UserRegisterModel
import com.zalberio.aflibrary.ui.http.UserApi
import com.zalberio.aflibrary.util.PasswordStrength
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Implements ErrorCallback so that registerModel.isValid can report problems back to this
 * fragment, which passes them to showErrors.
 */
class RegisterFragment : Fragment(), ErrorCallback {

    companion object {
    }

    private var loadingDialog: UserApi? = null

    /**
     * Null until onViewCreated wraps dobEditText. It holds the picked date, which
     * submitRegistration formats, and it receives picks as the date picker's listener.
     */
    private var dobPicker: DatePickerField? = null

    /**
     * One instance lives as long as the fragment, and each submission overwrites its fields. dob
     * and gender are assigned only when a value exists, so a value from an earlier submission
     * stays if the field is later left empty.
     */
    private val registerModel = UserRegisterModel()

    private val registerCallback: AuthService.RegisterListener = object : AuthService.RegisterListener {

        override fun onRegistered(userPrefs: UserPrefs?) {

            // The prefs are saved before the user fetch, so they are stored even if that fetch
            // fails. They are saved a second time once the fetched user is attached.
            userPrefs?.save(activity)

            AuthService(activity).fetchCurrentUser(object : DataCallback<User> {
                override fun onDataResponse(data: User?, status: String?) {

                    userPrefs?.user = data
                    userPrefs?.save(activity)


                    // The screen changes only when UserPrefs reports a login. Otherwise the
                    // fragment stays open with no message.
                    if (UserPrefs.Companion!!.isLogin(activity)) {
                        val bundle = FragmentArgs.INSTANCE.getMergedArguments(this@RegisterFragment)
                        // The cast with as? turns a missing or non-Uri DEEP_LINK value into null,
                        // and that null is still put on the intent.
                        val deepLink =
                            bundle.getParcelable<Parcelable>(
                                "DEEP_LINK"
                            ) as? Uri
                        val context = requireActivity()
                        val intent = Intent(
                            context,
                            BaseApplication.holder.getInstance().homeActivityClass
                        )
                        intent.putExtra("DEEP_LINK", deepLink)
                        startActivity(intent)
                        // Finishing the activity keeps back navigation from returning to the
                        // registration form.
                        activity?.finish()
                    }

                }

                override fun onError(response: ErrorResponse?) {
                    response?.showErrors(activity)
                }
            })


        }

        override fun onError(response: ErrorResponse?) {
            // Server field errors are matched to inputs through the keys from getFieldViews, so a
            // key missing there gets no field view.
            response?.showErrors(activity, getFieldViews())
        }

        // When the server asks for a one-time code, the dialog's onError string is passed back as
        // otpCode. submitRegistration then reads the whole form again and resubmits with that
        // code, while onSuccess does nothing.
        override fun onOtcResponse(otcResponse: OtcResponse, clientId: String?, apiStatus: APIStatus?) {
            AuthService(activity).showOtcDialog(activity as AppCompatActivity, null, otcResponse, clientId, apiStatus, object : AuthCallback {
                override fun onSuccess() {
                }

                override fun onError(error: String) {
                    submitRegistration(error)
                }

            })
        }
    }

    private fun onDobClick(view: View) {
        showDatePicker()
    }

    private fun onSubmitClick(view: View?) {
        submitRegistration(null)
    }


    /**
     * otpCode is null for a normal submission and holds the code when the call comes from the
     * one-time-code dialog.
     */
    private fun submitRegistration(otpCode: String?) {
        try {
            registerModel.first_name =
                requireView().findViewById<TextInputEditText>(R.id.firstNameEditText).text.toString()

            // Marking the field does not stop the method. Sending the request depends on
            // registerModel.isValid further down.
            if (registerModel.first_name.isNullOrEmpty()) {
                requireView().findViewById<TextInputEditText>(R.id.firstNameEditText)
                    .error = getText(R.string.first_name_required)
            }

            registerModel.surname = requireView().findViewById<TextInputEditText>(R.id.surnameEditText).text.toString()

            registerModel.password = requireView().findViewById<TextInputEditText>(R.id.passwordEditText).text.toString()

            if (registerModel.password.isNullOrEmpty()) {
                requireView().findViewById<TextInputEditText>(R.id.passwordEditText)
                    .error = getText(R.string.password_required)
            }

            try {
                registerModel.mobile = requireView().findViewById<TextInputEditText>(R.id.mobileEditText).text.toString()

                // An empty mobile number is the only case that returns early, before the other
                // fields are read.
                if (registerModel.mobile.isNullOrEmpty()) {
                    requireView().findViewById<TextInputEditText>(R.id.mobileEditText)
                        .error = getText(R.string.mobile_required)
                    return;
                } else {
                    // If normalize throws, the catch below puts the exception message on the
                    // field. registerModel.mobile then keeps the raw text assigned above, and the
                    // method goes on.
                    val validMobileNo: String? = MobileVerifier.normalize(
                        requireView().findViewById<TextInputEditText>(R.id.mobileEditText).text.toString()
                    )

                    registerModel.mobile = validMobileNo
                }
            } catch (exception: Exception) {
                requireView().findViewById<TextInputEditText>(R.id.mobileEditText)
                    .error = exception.message
            }

            // The fixed English locale keeps the digits ASCII, so 5 March 1990 is formatted as
            // "1990-03-05".
            val sdfs = SimpleDateFormat("yyyy-MM-dd", Locale("en"))


            dobPicker?.date?.let {
                registerModel.dob = sdfs.format(it)
            }

            if (registerModel.dob.isNullOrEmpty()) {
                requireView().findViewById<EditText>(R.id.dobEditText)
                    .error = getText(R.string.dob_required)
            }


            val male = requireView().findViewById<RadioButton>(R.id.maleRadioButton)
            val female = requireView().findViewById<RadioButton>(R.id.femaleRadioButton)

            // When neither radio button is checked, gender keeps whatever value the model already
            // holds.
            if (male.isChecked) {
                registerModel.gender = Gender.Male
            } else if (female.isChecked) {
                registerModel.gender = Gender.Female
            }


            if (registerModel.isValid(context, this@RegisterFragment)) {


                // The Boolean that applyStrength returns decides whether register is called. Its
                // callback shows a dialog whose message has " Password" appended.
                if (PasswordStrength.instance.applyStrength(
                        context,
                        requireView().findViewById<EditText>(R.id.passwordEditText),
                        requireView().findViewById<TextView>(R.id.passwordStrengthTextView),
                        requireView().findViewById<ProgressBar>(R.id.passwordStrengthProgressBar),
                        object : ErrorCallback {
                            override fun onError(response: ErrorResponse?) {
                                ProgressHelper(requireContext()).showMessage(
                                    response?.message + " Password",
                                    getString(R.string.password_error_title)
                                )
                            }
                        }
                    )
                ) {
                    AuthService(activity).register(registerModel, otpCode, registerCallback)
                }
            }
        } catch (err: Exception) {
            err.printStackTrace()
        }
    }


    // Opens the phone number hint picker; the result arrives in onActivityResult with request code 100
    private fun requestPhoneHint() {
        val hintRequest = HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build()
        val intent: PendingIntent? = activity?.let { Credentials.getClient(it).getHintPickerIntent(hintRequest) }
        // The result comes back to onActivityResult with request code 100.
        startIntentSenderForResult(intent?.intentSender, 100, null, 0, 0, 0, null)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result with code 100 and RESULT_OK fills the mobile field, using the credential's
        // id. A cancelled pick leaves the field unchanged.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                val credential = data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                requireView().findViewById<TextInputEditText>(R.id.mobileEditText)
                    .text = stringToEditable(credential?.id)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // This is needed for onCreateOptionsMenu to be called, which adds the register menu and
        // its submit action.
        setHasOptionsMenu(true)
        activity?.title = getText(R.string.register_title)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(
            R.layout.fragment_register,
            container, false
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.register_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up button opens the login activity and finishes this one, rather than popping
            // the back stack.
            android.R.id.home -> {

                val context = requireActivity()
                CommonActivity.launch(context, BaseApplication.holder.getInstance().loginActivityClass)
                activity?.finish()
            }
            R.id.action_submit -> {
                submitRegistration(null)
            }
        }
        // Every item is reported as handled, including ids not matched above.
        return true
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadingDialog = UserApi(activity)

        // The bar is drawn twice as tall and starts empty until the password is typed.
        requireView().findViewById<ProgressBar>(R.id.passwordStrengthProgressBar).scaleY = 2f
        requireView().findViewById<ProgressBar>(R.id.passwordStrengthProgressBar).progress = 0

        // progressTintList exists only from API 21, so older devices keep the default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<ProgressBar>(R.id.passwordStrengthProgressBar).progressTintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.primaryColor))
        }

        requireView().findViewById<TextView>(R.id.passwordStrengthTextView).setText(R.string.password_strength_hint)

        requireView().findViewById<TextInputEditText>(R.id.passwordEditText)
            .addTextChangedListener(
                object: TextWatcher{
                    override fun afterTextChanged(s: Editable?) {
                    }
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }
                    // Strength is recalculated on every keystroke with a null callback, so no
                    // error dialog appears while typing.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        PasswordStrength.instance.applyStrength(
                            context,
                            requireView().findViewById<EditText>(R.id.passwordEditText),
                            requireView().findViewById<TextView>(R.id.passwordStrengthTextView),
                            requireView().findViewById<ProgressBar>(R.id.passwordStrengthProgressBar), null
                        )
                    }
                }
            )


        // The returned map is not used here.
        getFieldViews()

        // The field starts empty, so a date of birth has to be given; the picker opens on today.
        dobPicker =
            DatePickerField(
                requireView().findViewById<EditText>(R.id.dobEditText)
            );

        var loginTerms = getString(R.string.terms_and_condition_message)
        // Wraps the terms text in an HTML body with justified alignment before the WebView loads
        // it.
        loginTerms = "<html><head></head><body style=\"text-align:justify;\">$loginTerms</body></html>"

        requireView().findViewById<WebView>(R.id.termsWebView).loadData(loginTerms, "text/html; charset=utf-8", "utf-8")

        requireView().findViewById<ImageButton>(R.id.dobButton).setOnClickListener {
            onDobClick(it)
        }
        requireView().findViewById<Button>(R.id.registerButton).setOnClickListener {
            onSubmitClick(it)
        }

        // The phone hint picker opens each time the view is created, right when the form appears.
        requestPhoneHint()
    }


    override fun onError(response: ErrorResponse?) {
        showErrors(response)
    }

    /**
     * Each key names a form field for showErrors. gender maps to null, so an error for it has no
     * view, and surname has no entry.
     */
    private fun getFieldViews(): HashMap<String, View?>{

        var views = HashMap<String, View?>()

        views["first_name"] = view?.findViewById(R.id.firstNameEditText)
        views["mobile"] = view?.findViewById(R.id.mobileEditText)
        views["password"] = view?.findViewById(R.id.passwordEditText)
        views["gender"] = null
        views["dob"] = view?.findViewById(R.id.dobEditText)

        return views;
    }


    fun showDatePicker(){
        // The picker opens on the date that dobPicker currently holds. The listener is attached
        // only when dobPicker exists, so picks made before onViewCreated are not stored.
        val builder = DatePickerFragment.newInstance(dobPicker?.date, "Pick Your Date of Birth:")
        if(dobPicker != null)
            builder.setDatePickerListener(dobPicker!!)

        builder.show(parentFragmentManager, "datePicker")
    }



}
