package com.zalberio.afcommonlibrary.util

import com.zalberio.afcommonlibrary.enums.Language
import com.zalberio.afcommonlibrary.extensions.DateFormatKt
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Parses and formats the app's dates. The server sends dates as text (mostly "yyyy-MM-dd"); they
 * are shown in the chosen [Language], English by default.
 *
 * Every member is static for Java (`DateUtils.formatDate(date, "MMM yyyy")`) and called the same
 * way from Kotlin.
 */
object DateUtils {

    /**
     * The format the server sends; formatDateRange reads date texts with it unless told otherwise.
     */
    private const val SERVER_DATE_PATTERN = "yyyy-MM-dd"
    private const val DISPLAY_DATE_PATTERN = "d MMM yyyy"
    private const val RANGE_SEPARATOR = " - "

    /**
     * Parses [value] with [pattern]; null when the value is null, empty or does not match. Only
     * the start of the value has to match, so "2020-03-05 10:30:00" parses with "yyyy-MM-dd".
     */
    @JvmStatic
    fun parseDate(value: String?, pattern: String): Date? {
        if (value.isNullOrBlank()) return null
        // A new format on each call, since SimpleDateFormat is not thread-safe. English, so month
        // names in server text read the same on any device.
        val format = SimpleDateFormat(pattern, Locale.ENGLISH)
        // Strict, so "2020-13-45" is refused instead of rolling over into 2021.
        format.isLenient = false
        return try {
            // Trimmed, so surrounding spaces do not make the parse fail.
            format.parse(value.trim())
        } catch (e: ParseException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * Formats [date] with [expectedFormat] in [language]; a null date gives null.
     */
    @JvmStatic
    @JvmOverloads
    fun formatDate(date: Date?, expectedFormat: String, language: Language = Language.en): String? {
        if (date == null) return null
        return SimpleDateFormat(expectedFormat, localeOf(language)).format(date)
    }

    /**
     * Re-formats a date text: parsed with [currentFormat], written with [expectedFormat], e.g.
     * ("2020-03-05", "yyyy-MM-dd", "d MMM yyyy") gives "5 Mar 2020". Null when the text is null or
     * does not parse.
     */
    @JvmStatic
    @JvmOverloads
    fun formatDate(value: String?, currentFormat: String, expectedFormat: String, language: Language = Language.en): String? {
        if (value.isNullOrBlank()) return null
        // Read in English, like parseDate; only the output follows language.
        return DateFormatKt.convertDateFormat(SimpleDateFormat(currentFormat, Locale.ENGLISH), value, expectedFormat, language)
    }

    /**
     * "5 Mar 2020 - 12 Mar 2020"; a single date when both ends fall on the same day or only one
     * end is known, and "" when neither is.
     */
    @JvmStatic
    fun formatDateRange(fromDate: Date?, toDate: Date?): String {
        // Always English and "d MMM yyyy", whatever the device locale.
        return formatRange(fromDate, toDate, DISPLAY_DATE_PATTERN, Language.en)
    }

    /**
     * The range form of [formatDate] for date texts: both ends are parsed with [currentFormat]
     * and written with [expectedFormat], e.g. ("2020-03-05", "2020-03-12") gives
     * "5 Mar 2020 - 12 Mar 2020". An end that is missing or does not parse is left out.
     */
    @JvmStatic
    @JvmOverloads
    fun formatDateRange(
        fromDate: String?,
        toDate: String?,
        currentFormat: String = SERVER_DATE_PATTERN,
        expectedFormat: String = DISPLAY_DATE_PATTERN,
        language: Language = Language.en
    ): String {
        return formatRange(parseDate(fromDate, currentFormat), parseDate(toDate, currentFormat), expectedFormat, language)
    }

    /**
     * The length of the span from [fromDate] to [toDate] in whole calendar days, written as years,
     * months and days: "15 days", "1 month 3 days", "2 years". The time of day is ignored.
     * With [relative] the direction is spelt out from the point of view of [fromDate]:
     * "in 3 days", "2 months ago", "today"; without it a span that runs backwards starts with "-".
     */
    @JvmStatic
    fun dateDifference(fromDate: Date, toDate: Date, relative: Boolean): String {
        val start = startOfDay(fromDate)
        val end = startOfDay(toDate)
        // Counted forward from the earlier day; the direction comes back only in the wording, so 5
        // Mar to 2 Mar is "-3 days".
        val backwards = end.before(start)
        val earlier = if (backwards) end else start
        val later = if (backwards) start else end

        val (years, months, days) = calendarSpan(earlier, later)
        val parts = ArrayList<String>()
        if (years > 0) parts.add(plural(years, "year"))
        if (months > 0) parts.add(plural(months, "month"))
        // A zero span still shows a part: "0 days".
        if (days > 0 || parts.isEmpty()) parts.add(plural(days, "day"))
        val span = parts.joinToString(" ")

        return when {
            // Checked first, so the same day reads "today" and not "in 0 days".
            relative && years == 0 && months == 0 && days == 0 -> "today"
            relative && backwards -> "$span ago"
            relative -> "in $span"
            backwards -> "-$span"
            else -> span
        }
    }

    /**
     * [dateDifference] for two date texts parsed with [currentFormat]; null when either does not
     * parse.
     */
    @JvmStatic
    fun dateDifference(fromDate: String?, toDate: String?, currentFormat: String, relative: Boolean): String? {
        val from = parseDate(fromDate, currentFormat) ?: return null
        val to = parseDate(toDate, currentFormat) ?: return null
        return dateDifference(from, to, relative)
    }

    /**
     * How far the date in [value] (parsed with [currentFormat]) lies from today: "3 days ago",
     * "in 2 months", "today" with [relative], the bare span otherwise. Null when the text does not
     * parse.
     */
    @JvmStatic
    fun formatRelativeDate(value: String?, currentFormat: String, relative: Boolean): String? {
        val date = parseDate(value, currentFormat) ?: return null
        // Today is the start, so a date three days back gives "3 days ago".
        return dateDifference(Date(), date, relative)
    }

    private fun formatRange(fromDate: Date?, toDate: Date?, expectedFormat: String, language: Language): String {
        val from = formatDate(fromDate, expectedFormat, language)
        val to = formatDate(toDate, expectedFormat, language)
        // Compared as text, so ends that format alike, like two times on one day with a date-only
        // pattern, show once.
        return when {
            from == null -> to ?: ""
            to == null || to == from -> from
            else -> from + RANGE_SEPARATOR + to
        }
    }

    /**
     * Whole years, months and days from [earlier] to [later] (both at the start of a day), counted
     * the way a calendar is read: Jan 31 to Mar 1 is 1 month 1 day.
     */
    private fun calendarSpan(earlier: Date, later: Date): Triple<Int, Int, Int> {
        val end = Calendar.getInstance().apply { time = later }
        val cursor = Calendar.getInstance().apply { time = earlier }

        // Month count from the calendar fields alone: Jan 31 to Mar 1 gives 2 here, and Jan 31
        // plus 2 months is Mar 31, past Mar 1, so it drops to 1.
        var totalMonths = (end.get(Calendar.YEAR) - cursor.get(Calendar.YEAR)) * 12 +
                (end.get(Calendar.MONTH) - cursor.get(Calendar.MONTH))
        // Calendar.add clamps the day to the target month's length (Jan 31 + 1 month = Feb 28/29).
        if (totalMonths > 0 && addMonths(earlier, totalMonths).after(later)) totalMonths--
        cursor.time = addMonths(earlier, totalMonths)

        var days = 0
        // Counts the days left from the clamped date, e.g. Feb 28 to Mar 1 is 1; fewer than a
        // month's worth, since the month count was lowered.
        while (cursor.before(end)) {
            cursor.add(Calendar.DATE, 1)
            days++
        }
        // 14 months gives 1 year 2 months.
        return Triple(totalMonths / 12, totalMonths % 12, days)
    }

    private fun addMonths(date: Date, months: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.MONTH, months)
        return calendar.time
    }

    /**
     * Midnight in the device's time zone, so the time of day never adds or drops a day.
     */
    private fun startOfDay(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    private fun plural(count: Int, unit: String): String = if (count == 1) "1 $unit" else "$count ${unit}s"

    // The output locale is built from the enum constant's name, as in extensions.DateFormatKt.
    private fun localeOf(language: Language): Locale = Locale(language.name)
}
