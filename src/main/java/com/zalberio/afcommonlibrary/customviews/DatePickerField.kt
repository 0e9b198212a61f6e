package com.zalberio.afcommonlibrary.customviews

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.zalberio.afcommonlibrary.util.DatePickerFragment
import com.zalberio.afcommonlibrary.util.DateUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap

/**
 * Binds an EditText to a date. The text shows the date as "dd/MM/yyyy" and works as a typing
 * mask: digits typed get the slashes put in for them ("05031990" shows as "05/03/1990"), and
 * once all eight digits form a real date that date becomes [date]; an incomplete or impossible
 * text means no date. The date can also be picked in a [DatePickerFragment] dialog
 * ([showDatePicker]), or set in code ([date], [setDate]).
 *
 * Only one field drives an EditText: binding a new field to the same EditText detaches the old
 * one. A null EditText gives a field that keeps its date without showing it.
 *
 * @param editText the field to bind
 * @param initialDate the date shown at first; null leaves the field's current text (if it holds a
 * complete date, that is the date)
 */
class DatePickerField @JvmOverloads constructor(
    private val editText: EditText?,
    initialDate: Date? = null
) : DatePickerFragment.DatePickerListener {

    /**
     * Date is mutable, so the getter and setter copy it and this instance is never handed out.
     */
    private var current: Date? = null
    // Set while the field writes its own text, so the watcher does not read it back.
    private var writing = false

    /**
     * Only afterTextChanged is used, so the mask is applied once an edit is complete.
     */
    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            if (!writing) onTyped(s)
        }
    }

    /**
     * The date in the field, null when it holds none. Setting it rewrites the text (and clears an
     * error shown on the field when a date is set).
     */
    var date: Date?
        get() = current?.let { Date(it.time) }
        set(value) {
            current = value?.let { Date(it.time) }
            showDate()
        }

    init {
        if (editText != null) {
            // The map is shared by all fields and is not thread-safe, so swapping the old binding
            // for the new one happens under its lock.
            synchronized(boundFields) {
                // The old field stops listening, so two masks never rewrite the same text.
                boundFields[editText]?.detach()
                boundFields[editText] = this
            }
            // The listener is added before the initial date is written; the writing flag keeps
            // that write from being read back.
            editText.addTextChangedListener(watcher)
        }
        if (initialDate != null) {
            date = initialDate
        } else if (editText != null) {
            // This reads and masks text already in the field. For example, "5031990x" becomes
            // "50/31/990", which gives no date with seven digits.
            onTyped(editText.text)
        }
    }

    /**
     * Sets the date from text parsed with [pattern], e.g. ("1990-03-05", "yyyy-MM-dd"); text that
     * is null or does not parse leaves the field's date as it is (a form binding a new record keeps
     * its default dates).
     */
    fun setDate(value: String?, pattern: String) {
        DateUtils.parseDate(value, pattern)?.let { date = it }
    }

    /**
     * The date written with [pattern] in English (ASCII digits, as the server expects), e.g.
     * "yyyy-MM-dd" gives "1990-03-05"; null when the field holds no date.
     */
    fun formatDate(pattern: String): String? = DateUtils.formatDate(current, pattern)

    /**
     * Opens a date picker dialog on the field's date (today when it has none); the picked date
     * goes into the field. [title] replaces the dialog's default title when not empty.
     */
    @JvmOverloads
    fun showDatePicker(activity: AppCompatActivity, title: String? = null) {
        // The new Date is only the dialog's starting point; the field's date changes only when a
        // date is picked.
        val picker = DatePickerFragment.newInstance(current ?: Date(), title)
        picker.setDatePickerListener(this)
        picker.show(activity.supportFragmentManager, "datePicker")
    }

    /**
     * Takes a date picked in a [DatePickerFragment]; [month] is zero-based as in Calendar.
     */
    override fun onDateSelected(year: Int, month: Int, day: Int) {
        val calendar = Calendar.getInstance()
        // clear() drops the time of day, so a picked date is midnight in the default time zone.
        calendar.clear()
        calendar.set(year, month, day)
        date = calendar.time
    }

    private fun detach() {
        editText?.removeTextChangedListener(watcher)
    }

    private fun showDate() {
        val field = editText ?: return
        val text = current?.let { newDisplayFormat().format(it) } ?: ""
        writing = true
        // The flag is reset in finally, so an exception in setText cannot leave the watcher off
        // for good.
        try {
            field.setText(text)
            field.setSelection(field.text.length)
        } finally {
            writing = false
        }
        // When the field is emptied, any error already shown stays.
        if (current != null) field.error = null
    }

    /**
     * Re-masks typed text and reads the date from it. The cursor keeps its place among the
     * digits, so typing or deleting in the middle works.
     */
    private fun onTyped(text: Editable) {
        // This is -1 when there is no EditText, and the cursor is then taken as the end of the
        // text.
        val selection = editText?.selectionEnd ?: -1
        val cursor = if (selection < 0) text.length else selection
        var digitsBeforeCursor = 0
        val digits = StringBuilder()
        for ((index, ch) in text.withIndex()) {
            // Character.digit also reads other scripts' digits, such as Bengali ones.
            val digit = Character.digit(ch, 10)
            // Non-digits are dropped, typed slashes included, and so are digits past the eighth;
            // the mask writes its own slashes back.
            if (digit < 0 || digits.length == MASK_DIGITS) continue
            // append(Int) writes ASCII decimal, so a Bengali digit is stored as its 0-9 value.
            digits.append(digit)
            // Only kept digits are counted, so the cursor can be put back after the same digit.
            if (index < cursor) digitsBeforeCursor++
        }

        val masked = mask(digits)
        if (masked != text.toString()) {
            writing = true
            try {
                // Replacing text re-enters afterTextChanged, which the writing flag skips.
                text.replace(0, text.length, masked)
                // For example, with digits "05031" and the cursor after the third,
                // maskedPosition(3) is 3 + 1 slash = 4, which falls between "05/0" and "3/1".
                editText?.setSelection(maskedPosition(digitsBeforeCursor).coerceAtMost(text.length))
            } finally {
                writing = false
            }
        }

        // Any text without exactly eight digits clears the date. Eight digits that are no real
        // date, such as day 31 with month 02, also give null.
        current = if (digits.length == MASK_DIGITS) parseDigits(digits.toString()) else null
    }

    private fun parseDigits(digits: String): Date? {
        // A new format is made per call because SimpleDateFormat keeps mutable state. Not lenient,
        // so day 32 or month 13 fails instead of rolling over.
        val format = SimpleDateFormat("ddMMyyyy", Locale.ENGLISH)
        format.isLenient = false
        return try {
            format.parse(digits)
        } catch (e: ParseException) {
            null
        }
    }

    companion object {
        private const val DISPLAY_PATTERN = "dd/MM/yyyy"
        private const val MASK_DIGITS = 8
        // Digit counts after which the mask puts a slash: dd/MM/yyyy.
        private val SLASH_AFTER = intArrayOf(2, 4)

        /**
         * This is shared by all fields and guarded by synchronizing on itself.
         */
        private val boundFields = WeakHashMap<EditText, DatePickerField>()

        private fun newDisplayFormat() = SimpleDateFormat(DISPLAY_PATTERN, Locale.ENGLISH)

        /** "0503" -> "05/03"; a slash is only written once a digit follows it. */
        private fun mask(digits: CharSequence): String {
            val out = StringBuilder()
            for (i in digits.indices) {
                // A slash goes before the third and fifth digits, so "05" gets no trailing slash.
                if (i in SLASH_AFTER) out.append('/')
                out.append(digits[i])
            }
            return out.toString()
        }

        /** Where the cursor goes in the masked text when it follows [digitCount] digits. */
        private fun maskedPosition(digitCount: Int): Int = digitCount + SLASH_AFTER.count { it < digitCount }
    }
}
