/*
 * Counts down the validity of the one-time code shown in an OtcDialogFragment, writing the minutes
 * and seconds left into a text view once per second. When time runs out, it relabels the dialog's
 * positive button and shows the expired message in the expired color. onFinish reads the
 * fragment's dialog and activity, so it relies on the fragment still being attached.
 */
package com.zalberio.aflibrary.auth

import android.content.DialogInterface
import android.os.CountDownTimer
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalberio.aflibrary.ColorIds
import com.zalberio.aflibrary.StringIds

class OtcCountdownTimer(
    private val countDownTimerTextView: TextView,
    private val dialogFragment: OtcDialogFragment,
    private val messageTextView: TextView,
    totalTimeInMillis: Long
) : CountDownTimer(totalTimeInMillis, 1000) {
    override fun onFinish() {
        try {
            val dialog = dialogFragment.dialog
            dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.text  = dialogFragment.getString(
                StringIds.expiredButtonLabel
            )
            messageTextView.text = dialogFragment.getString(
                StringIds.otcExpiredMessage
            )
            messageTextView.setTextColor(
                ContextCompat.getColor(dialogFragment.activity!!, ColorIds.expiredMessageColor)
            )

        }catch (exp: Exception) {
            exp.printStackTrace()
        }
    }

    override fun onTick(millisInFuture: Long) {
        // For 125000 ms left this gives minutes 2 and seconds 5, shown as "2:5"; both values wrap
        // at 60, so whole hours do not appear.
        val seconds = (millisInFuture / 1000).toInt() % 60
        val minutes = millisInFuture / (1000 * 60) % 60
        val timer = "$minutes" + ":" + seconds
        countDownTimerTextView.text = timer
    }
}
