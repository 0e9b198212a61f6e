/*
 * Dialog fragment that opens a date picker at a date passed through its arguments and reports the
 * chosen date to a listener. newInstance stores the date and an optional title in the argument
 * bundle, and onCreate reads them back. onCreateDialog then splits the date into year, month and
 * day for the dialog. setDatePickerListener must be called for onDateSet to report anything.
 */
package com.zalberio.afcommonlibrary.util

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import java.util.Date

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    private var placeholder: String? = null
    private var selectedDate: Date? = null
    private var datePickerListener: DatePickerListener? = null

    companion object {
        fun newInstance(date: Date?, placeholder: String? = null): DatePickerFragment {
            return DatePickerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("time", date)
                    putString("placeholder", placeholder)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        placeholder = arguments?.getString("placeholder")
        // A null or missing "time" entry makes the cast throw, so newInstance(null), for example,
        // opens at the current date.
        selectedDate = try {
            arguments?.getSerializable("time") as Date
        } catch (e: Exception) {
            Calendar.getInstance().time
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val c = Calendar.getInstance()
        c.time = selectedDate

        val year = c.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so March is 2, and the listener receives the month in that
        // same form.
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // Create a new instance of DatePickerDialog and return it
        val dateDialog = DatePickerDialog(
                requireActivity(),
                android.R.style.Theme_Material_Dialog_Alert,
                this,
                year,
                month,
                day
        )
        // A null or empty placeholder leaves the dialog's title untouched.
        if (placeholder?.isNotEmpty() == true) {
            dateDialog.setTitle(placeholder)
        }
        return dateDialog
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        datePickerListener?.onDateSelected(year, month, dayOfMonth)
    }

    fun setDatePickerListener(datePickerListener: DatePickerListener) {
        this.datePickerListener = datePickerListener
    }

    interface DatePickerListener {
        fun onDateSelected(year: Int, month: Int, day: Int)
    }
}
