/*
 * Shows an update prompt that compares the installed and offered app versions and can send the
 * user to the app's store listing. onCreate reads both AppInfo arguments, onCreateView inflates
 * the layout, and onViewCreated fills in the version texts, sets the title colour and wires the
 * buttons. The listener from setListener is the only state shared with outside code, and the
 * "later" button's handler reads it, so it must be set before that tap to get a callback.
 */
package com.zalberio.aflibrary.update

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.zalberio.aflibrary.ColorIds
import com.zalberio.aflibrary.ResourceIdGroupOne
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.models.AppInfo
import com.zalberio.aflibrary.update.UpdateChecker
import java.util.Locale

/**
 * Arguments "currentApp" and "newApp" must hold AppInfo, or onCreate fails on the cast.
 * If setListener was not called, tapping "later" only dismisses the dialog.
 */
class UpdateDialogFragment : DialogFragment() {

    /**
     * Stays uninitialized unless setListener runs, so onUpdateClick checks isInitialized before
     * using it.
     */
    private lateinit var mListener: UpdateChecker.UpdateCallback
    private lateinit var currentAppInfo: AppInfo
    private lateinit var newAppInfo: AppInfo

    private fun setupUpdateButton() {
        // Called from onViewCreated, where view is already set; calling it before that would throw
        // on the !!.
        val updateButton: Button =
            view?.findViewById<Button>(ResourceIds.updateButton)!!
        updateButton.setOnClickListener { openStore(this,it) }
    }

    private fun openStore(dialogFragment: UpdateDialogFragment, v: View?) {
        // Null while detached, which would put "id=null" into both URIs.
        val appPackageName = dialogFragment.activity?.packageName
        // The market: URI is tried first; if no installed app handles it, the web listing is
        // opened instead.
        try {
            dialogFragment.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            dialogFragment.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        } catch (e: Exception) {
            // Other failures from the first attempt are only printed, and the dialog stays open.
            e.printStackTrace()
        }
    }

    /**
     * Wired to the "later" button: it notifies the listener if one is set, then dismisses.
     */
    private fun onUpdateClick(dialogFragment: UpdateDialogFragment, view: View) {
        if (this::mListener.isInitialized) dialogFragment.mListener.onComplete()
        dialogFragment.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments give null, and casting null to the non-null AppInfo throws here.
        currentAppInfo = arguments?.getSerializable("currentApp") as AppInfo
        newAppInfo = arguments?.getSerializable("newApp") as AppInfo
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment adds the returned view itself.
        return inflater.inflate(ResourceIdGroupOne.updateDialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ENGLISH locale keeps the text and digits fixed, e.g. "New Version: 2.1 (21)".
        val newTextVer = String.format(
            Locale.ENGLISH, "New Version: %s (%s)",
            newAppInfo.android_version_name,
            newAppInfo.android_version_code)
        val v1 = this.view!!.findViewById<TextView>(ResourceIds.newVersionText)
        v1.text = newTextVer
        // Uses the default locale, so the digits here can be formatted differently from the
        // new-version line.
        val currentTextVer = String.format("Your Version: %s (%s)",
            currentAppInfo.android_version_name,
            currentAppInfo.android_version_code)
        val v2 = this.view!!.findViewById<TextView>(ResourceIds.currentVersionText)
        v2.text = currentTextVer
        val titleColor = context?.let {
            ContextCompat.getColor(
                it,
                ColorIds.titleColor
            )
        }
        // The title colour is applied only while a context is attached.
        if (titleColor != null) dialog!!.window!!.setTitleColor(titleColor)
        setupUpdateButton()
        // Back press and outside taps cannot dismiss the dialog.
        isCancelable = false
        // The "later" button is set up only when android_force_update is non-null; true hides it,
        // leaving update as the only way out.
        newAppInfo.android_force_update?.also {force ->
            val updateLaterButton =
                this.view!!.findViewById<Button>(ResourceIds.laterButton)
            // With false, the button stays visible and handled, so the user can skip the update.
            updateLaterButton.visibility = if (force) View.GONE else View.VISIBLE
            updateLaterButton.setOnClickListener { onUpdateClick(this,it) }

        }

    }

    /**
     * A fragment recreated by the system starts without a listener until this is called again.
     */
    fun setListener(listener: UpdateChecker.UpdateCallback) {
        mListener = listener
    }
}
