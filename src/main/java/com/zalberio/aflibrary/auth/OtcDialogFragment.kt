/*
 * Shows the dialog where the user types a one-time code, built from a Bundle that newInstance
 * fills with a message, an APIStatus and an OtcResponse. onCreateDialog reads those arguments,
 * colors the message when the code was rejected, and starts an OtcCountdownTimer from the
 * response's expiry. It then wires the buttons to the AuthCallback given through attach. The
 * positive button stores the typed code and passes it to the callback's onError. The negative
 * button calls onSuccess. attach has to run before either button is pressed, because both use
 * callback!!.
 */
package com.zalberio.aflibrary.auth

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.zalberio.afcommonlibrary.api.models.APIStatus
import com.zalberio.afcommonlibrary.api.models.OtcResponse
import com.zalberio.aflibrary.ColorIds
import com.zalberio.aflibrary.LayoutIds
import com.zalberio.aflibrary.ResourceIds

class OtcDialogFragment : DialogFragment() {
    private var callback: AuthCallback? = null

    fun attach(callback: AuthCallback?, otc: String?) {
        this.callback = callback
        this.otc = otc
    }

    /**
     * Kept internal so OtcCountdownTimer.onFinish can reach the built AlertDialog and relabel its
     * positive button.
     */
    internal var dialog : AlertDialog? = null
    private var otc: String? = null
    companion object OtcDialogFactory {
        fun newInstance(
            otcResponse: OtcResponse,
            message: String?,
            status: APIStatus?
        ): OtcDialogFragment {
            val args = Bundle().apply {
                putString("message", message)
                putSerializable("status", status)
                putSerializable("OTC_RESPONSE", otcResponse)
            }

            return OtcDialogFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater

        val dialogView = inflater.inflate(
            LayoutIds.otcDialogLayout,
            null
        )

        val otcEditText = dialogView.findViewById<EditText>(
            ResourceIds.otcEditText
        )
        val errorMessage = dialogView.findViewById<TextView>(
            ResourceIds.messageTextView
        )
        val countTimer = dialogView.findViewById<TextView>(
            ResourceIds.countDownTimerTextView
        )


        var otcResponse: OtcResponse? = null
        arguments?.run {
            val message = getString("message")
            // Only OTC_REJECTED shows the passed message, in the rejected color; any other status,
            // including null, leaves the message view as the layout defines it.
            val status = getSerializable("status") as APIStatus?
            val obj = getSerializable("OTC_RESPONSE")
            otcResponse = if (obj is OtcResponse) obj else null
            when(status){
                APIStatus.OTC_REJECTED -> {
                    errorMessage.text = message
                    errorMessage.setTextColor(ContextCompat.getColor(this@OtcDialogFragment.requireContext(),  ColorIds.rejectedMessageColor))
                }
                else -> {}
            }

        }
        // Requires the arguments to carry an OtcResponse with a non-null expiry, or the !! throws;
        // for example, 90 seconds becomes a 90000 ms countdown.
        OtcCountdownTimer(
            countTimer,
            this,
            errorMessage,
            (1000 * otcResponse?.otc_expired_after_in_seconds!!).toLong()
        ).start()
        builder.setView(dialogView)
            .setPositiveButton(android.R.string.ok) { dialog, id ->
                otc = otcEditText.text.toString()
                callback!!.onError(otc)

            }
            .setNegativeButton(android.R.string.cancel) { dialog, id ->
                callback!!.onSuccess()
            }
        this.dialog = builder.create()
        // With no context the listener passed is null, so the buttons keep their default colors.
        this.dialog?.setOnShowListener (
            this.context?.let { AuthDialogButtonColorizer.create(it).onShowListener }
        )
        // Touching outside the dialog does not close it, so the user has to leave through one of
        // the two buttons.
        this.dialog?.setCanceledOnTouchOutside(false)

        return this.dialog as Dialog
    }


}
