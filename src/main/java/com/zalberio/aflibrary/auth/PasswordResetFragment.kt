/*
 * Asks the backend to reset the password of the username typed on this screen. A one-time code
 * step sits in the middle, and on success the flow moves to ResetPasswordFragment. On submit,
 * requestPasswordReset fills the shared LoginWithOtcModel and calls AuthService.loginWithOtc
 * without a code. When the service answers with an OtcResponse, the listener shows the code
 * dialog, and the dialog's callback calls requestPasswordReset again with the entered code. When
 * the service answers with user data, the data is saved, the next screen is launched with the
 * username, and this activity finishes. On entry the screen also offers the system phone number
 * hint picker to fill the username field.
 */
package com.zalberio.aflibrary.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.material.textfield.TextInputEditText
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.APIStatus
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.OtcResponse
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.hideKeyboard
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.showErrors
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt.showToast
import com.zalberio.afcommonlibrary.extensions.stringToEditable
import com.zalberio.afcommonlibrary.models.UserPrefs
import com.zalberio.afcommonlibrary.util.ErrorCallback
import com.zalberio.afcommonlibrary.util.MobileVerifier
import com.zalberio.aflibrary.LayoutIds
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.StringIds
import com.zalberio.aflibrary.auth.business.AuthService
import com.zalberio.aflibrary.auth.models.LoginWithOtcModel

class PasswordResetFragment : Fragment(), ErrorCallback {

    /**
     * Assigned in onCreateView, so requestPasswordReset only works once the view exists.
     */
    private lateinit var authManager: AuthService
    /**
     * Shared by every request and by loginListener, which reads back the username stored by the
     * last request.
     */
    private val loginModel = LoginWithOtcModel()
    /**
     * The same code is checked in onActivityResult to recognise the hint picker's result.
     */
    private val requestCode = 100
    private val loginListener = object : AuthService.LoginWithOtcListener<UserPrefs>{
        override fun onDataResponse(response: UserPrefs?, message: String?) {
            // A null response saves nothing, but the screen still moves on.
            response?.save(activity)
            val bundle = Bundle()
            bundle.putString("username", loginModel.username)
            CommonActivity.launcher.launch(activity, ResetPasswordFragment::class.java, bundle, 0, true)
            // Finishing the activity keeps the user from returning to this form with the back
            // button.
            activity?.finish()
            hideKeyboard(this@PasswordResetFragment)
        }

        override fun onError(error: ErrorResponse?) {
            showErrors(this@PasswordResetFragment, error, null)
        }

        override fun onOtcResponse(
            otcResponse: OtcResponse,
            message: String?,
            status: APIStatus?
        ) {
            // Builds a fresh AuthService for the dialog instead of reusing authManager.
            AuthService(activity).showOtcDialog(
                activity as AppCompatActivity,
                null,
                otcResponse,
                message,
                status,
                object : AuthCallback {
                    // Left empty, so this path ends without sending a further request.
                    override fun onSuccess() {

                    }
                    // Repeats the reset request with the code entered in the dialog
                    override fun onError(otc: String?) {
                        requestPasswordReset(otc)
                    }
                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.setTitle(getString(StringIds.passwordResetTitle))
        // May stay null when the launching intent has no "username" extra.
        loginModel.username = activity?.intent?.getStringExtra("username")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        authManager = AuthService(activity)
        return inflater.inflate(LayoutIds.passwordResetLayout, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Fills the username field with the id of the credential the user picked; a cancelled
        // picker or another request code changes nothing.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            val credential = data?.getParcelableExtra<Credential>(
                "com.google.android.gms.credentials.Credential"
            )
            requireView().findViewById<TextInputEditText>(
                ResourceIds.usernameEditText
            ).text = credential?.id.stringToEditable()
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The field is first filled from the intent; a hint picked later replaces it through
        // onActivityResult.
        requestCredentialHint()
        loginModel.username?.let {
            requireView().findViewById<TextInputEditText>(
                ResourceIds.usernameEditText
            ).text = it.stringToEditable()
        }
        requireView().findViewById<Button>(
            ResourceIds.submitButton
        ).run {
            setOnClickListener { requestPasswordReset(null) }
        }
    }


    /**
     * Each early return ends the call before loginWithOtc. This happens when the field is empty or
     * when isValid rejects the model. An exception from the validation steps is shown as a toast,
     * and execution then falls through to the request.
     */
    private fun requestPasswordReset(otc: String?) {
        try{
            // Marks the request as a password reset code request.
            loginModel.otc_type_name = "RESET_PASSWORD"

            try{
                loginModel.username = requireView().findViewById<TextInputEditText>(
                    ResourceIds.usernameEditText
                ).text.toString()

                if(loginModel.username.isNullOrEmpty()) {
                    view?.findViewById<TextInputEditText>(
                        ResourceIds.usernameEditText
                    )?.run {
                        error = getString(StringIds.usernameRequired)
                    }
                    return
                }

                loginModel.username = MobileVerifier.normalize(
                    requireView().findViewById<TextInputEditText>(
                        ResourceIds.usernameEditText
                    ).text.toString()
                )

            }catch (exp: Exception) {
                // If MobileVerifier.normalize throws, the username keeps the raw text set above,
                // and the exception message appears on the field.
                requireView().findViewById<TextInputEditText>(
                    ResourceIds.usernameEditText
                ).apply {
                    this.error = exp.message
                }
            }
            loginModel.run {
                // Passes this fragment as the ErrorCallback for validation.
                if(!isValid(this@PasswordResetFragment.activity, this@PasswordResetFragment))
                    return
            }
        }catch (e: Exception) {
            e.message?.let { it1 -> showToast(this, it1, false) }
        }


        // The first submit sends a null code; the retry from the code dialog sends the code the
        // user typed.
        authManager.loginWithOtc(
                loginModel,
                otc,
                loginListener
        )
    }

    private fun requestCredentialHint() {
        // Asks the picker for phone numbers.
        val request = HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build()
        val hintIntent = activity?.let { Credentials.getClient(it).getHintPickerIntent(request) }
        // The result arrives in onActivityResult under requestCode.
        startIntentSenderForResult(hintIntent?.intentSender,
            requestCode, null, 0, 0, 0, null)
    }

    /**
     * Shows errors the same way loginListener.onError does.
     */
    override fun onError(error: ErrorResponse?) {
        showErrors(this, error, null)
    }

}
