/*
 * Login screen fragment that reads the username and password, normalizes the username when the
 * mobile-number validator flags it, stores it in the activity's preferences and sends the request
 * through AuthService. A successful login saves the UserPrefs, fetches the current user, saves
 * again with that user attached, and then opens the home activity with any deep link.
 * onViewCreated also wires links to password reset and registration, plus a toggle that switches
 * language and recreates the activity. onViewCreated must run before attemptLogin, because it
 * creates loginService.
 */
package com.zalberio.aflibrary.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.BaseApplication
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.customviews.ToggleSwitch
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.localization.ActivityTracker
import com.zalberio.afcommonlibrary.models.User
import com.zalberio.afcommonlibrary.models.UserPrefs
import com.zalberio.afcommonlibrary.util.MobileVerifier
import com.zalberio.afcommonlibrary.util.NetworkChecker
import com.zalberio.afcommonlibrary.extensions.hideKeyboard
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.extensions.showToast
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.auth.business.AuthService
import com.zalberio.aflibrary.auth.models.LoginRequestModel
import kotlinx.android.synthetic.main.fragment_login.*

open class LoginFragment : Fragment(), ActivityTracker.LanguageListener {

    private lateinit var networkChecker: NetworkChecker
    // Null until onViewCreated, and attemptLogin dereferences it with !!.
    private var loginService: AuthService? = null

    private var rememberToggle: ToggleSwitch? = null

    // One instance is shared by the username watcher bound in onViewCreated and by attemptLogin,
    // which reads its isMobileNumber flag.
    private val validator = CheckMobileNumber()

    // After ActivityTracker.switchLanguage, recreate rebuilds the activity so this fragment's
    // views are built again.
    private val toggleListener = object: ToggleSwitch.OnToggleListener {
        override fun onToggle(activated: String) {
            ActivityTracker.switchLanguage(activity)
            activity?.recreate()
        }
    }

    private val loginCallback = object: DataCallback<UserPrefs> {

        override fun onDataResponse(response: UserPrefs?, errorMessage: String?) {
            // A null response skips both saves, but the user fetch still runs.
            response?.save(activity)

            val userService = AuthService(activity)
            userService.fetchCurrentUser(object: DataCallback<User> {
                override fun onDataResponse(user: User?, errorMessage: String?) {
                    response?.user = user
                    response?.save(activity)

                    // Navigation happens only when UserPrefs reports a login; otherwise the screen
                    // stays as it is.
                    if (UserPrefs.Companion!!.isLogin(activity)) {
                        // The deep link from the launching intent, possibly null, is forwarded to
                        // the home activity under the same key.
                        val deep_link = activity?.intent?.getParcelableExtra<Uri>("DEEP_LINK")
                        val intnet = Intent(activity, BaseApplication.holder.getInstance().homeActivityClass)
                        intnet.putExtra("DEEP_LINK", deep_link)

                        startActivity(intnet)
                        // Finishing removes the login activity, so Back does not return to it.
                        activity?.finish()
                    }
                }
                override fun onError(err: ErrorResponse?) {
                    err?.showErrors(activity)
                }
            })
        }

        override fun onError(err: ErrorResponse?) {
            et_username.isEnabled = true
            showErrors(err)
        }
    }

    private fun attemptLogin() {

        hideKeyboard()

        try {

            val loginRequestModel = LoginRequestModel()
            // When the validator flags a mobile number, the text goes through
            // MobileVerifier.normalize; otherwise it is sent exactly as typed.
            loginRequestModel.username = if (validator.isMobileNumber) { MobileVerifier.normalize(et_username.text.toString()) }
            else { et_username.text.toString() }
            loginRequestModel.password = et_password.text.toString()

            // The username is stored before the request, so it is prefilled next time even if the
            // login fails.
            saveUsername(loginRequestModel.username)

            loginService!!.login(loginRequestModel, loginCallback)
        } catch(e: Exception) {
            // Any exception thrown while building or sending the request ends up here, and its
            // message is shown as a toast.
            showToast(e.message!!)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Registers this fragment as a language listener on every resume.
        ActivityTracker.register(requireActivity(), this)

    }

    private val usernameKey = "USER_NAME"
    private fun getSavedUsername(): String? {
        // Uses the host activity's private preferences, and a detached fragment gets null.
        val sharedPref = activity?.getPreferences(Context.MODE_PRIVATE) ?: return null
        return sharedPref?.getString(usernameKey, null)
    }

    private fun saveUsername(username: String?) {
        if (username == null) {
            return
        }

        val sharedPref = activity?.getPreferences(Context.MODE_PRIVATE)
        sharedPref?.let {
            val editor = it?.edit()

            editor?.putString(usernameKey, username)
            // commit writes synchronously, so it blocks until the value is saved.
            editor?.commit()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loginService = AuthService(activity)
        networkChecker = NetworkChecker(activity)

        // Here we are going to handle mobile number validation
        MobileNumberInputHelper.INSTANCE.bindMobileNumberWatcher(et_username, validator)

        // connect the submit input with attempt method
        et_password.setOnEditorActionListener { _, id, _ ->
            if ((id and EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                // Masking with IME_MASK_ACTION compares only the action bits, so DONE starts a
                // login and returns true to consume the event. Any other action returns false.
                attemptLogin()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        btn_login.setOnClickListener {
            attemptLogin()
        }

        // The typed username is handed to PasswordResetFragment under "username".
        tv_pass_reset!!.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("username", et_username.text.toString())
            CommonActivity.launcher.launchFragment(activity, PasswordResetFragment::class.java, bundle, 0, true)
        }

        btn_register!!.setOnClickListener {
            val deep_link = activity?.intent?.getParcelableExtra<Uri>("DEEP_LINK")
            val bundle = Bundle()
            bundle.putParcelable("DEEP_LINK", deep_link)
            CommonActivity.launcher.launchFragment(activity, RegisterFragment::class.java, bundle, 0, true)
        }

        this.rememberToggle = view.findViewById(R.id.toggle_switch)
        ActivityTracker.applyLanguage(activity)

        BaseApplication.holder.getInstance().setToggleDirection(rememberToggle!!)
        rememberToggle!!.setOnClickListener(toggleListener)

        // Prefills the field with the saved username; when none is stored, null is passed and the
        // field shows empty.
        et_username.setText(getSavedUsername())
    }

    companion object {
    }

    override fun onLanguageChanged(language: String) {

    }
}
