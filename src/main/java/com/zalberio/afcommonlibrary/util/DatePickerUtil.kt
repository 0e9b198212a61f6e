package com.zalberio.afcommonlibrary.util

import android.widget.DatePicker
import java.util.Calendar
import java.util.Date

object DatePickerUtil {

    /**
     * The date shown by [datePicker], at the start of that day in the device's time zone.
     */
    @JvmStatic
    fun toDate(datePicker: DatePicker): Date {
        val calendar = Calendar.getInstance()
        // clear() zeroes the hour, minute, second and millisecond that getInstance() took from the
        // current time.
        calendar.clear()
        // DatePicker months are zero-based like Calendar.MONTH, so no offset is needed.
        calendar.set(datePicker.year, datePicker.month, datePicker.dayOfMonth)
        return calendar.time
    }
}
