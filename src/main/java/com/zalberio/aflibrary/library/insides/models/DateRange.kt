/*
 * Holds an optional start and end date, converts them to and from text through DateUtils, and
 * builds preset ranges relative to now. The string constructor parses both ends with one format,
 * while the getters format, join or diff them through DateUtils. getRange moves a Calendar set to
 * the current moment, so each preset keeps the present time of day on both ends.
 */
package com.zalberio.aflibrary.library.insides.models

import com.zalberio.afcommonlibrary.util.DateUtils
import java.io.Serializable
import java.util.Calendar
import java.util.Date

data class DateRange(val fromDate: Date?, val toDate : Date?) : Serializable {

    constructor(fromDate: String?, toDate : String?, currentFormat: String) : this(
        DateUtils.parseDate(fromDate, currentFormat),
        DateUtils.parseDate(toDate, currentFormat)
    )

    fun getFromDate(expectedFormat: String): String? {
        return DateUtils.formatDate(fromDate, expectedFormat)
    }
    fun getToDate(expectedFormat: String): String? {
        return DateUtils.formatDate(toDate, expectedFormat)
    }
    fun getDateRange(): String? {
        return DateUtils.formatDateRange(fromDate, toDate)
    }
    fun getDifference(): String? {
        // Returns null unless both ends are set, so dateDifference only receives two dates.
        if (fromDate == null || toDate == null) return null
        return DateUtils.dateDifference(fromDate, toDate, false)
    }

    companion object {
        fun getRange(type: DateRangeType?): DateRange? {
            val calendar = Calendar.getInstance()
            when (type) {
                DateRangeType.Today -> {
                    return DateRange(calendar.time, calendar.time)
                }
                DateRangeType.Yesterday -> {
                    calendar.add(Calendar.DATE, -1)
                    return DateRange(calendar.time, calendar.time)
                }
                DateRangeType.Last7Days -> {
                    // Ends yesterday and starts six days earlier, giving seven days: on the 15th
                    // this is the 8th to the 14th.
                    calendar.add(Calendar.DATE, -1)
                    val to = calendar.time
                    calendar.add(Calendar.DATE, -6)
                    val from = calendar.time
                    return DateRange(from, to)
                }
                DateRangeType.Last30Days -> {
                    // Same pattern over thirty days: on 31 March this gives 1 to 30 March.
                    calendar.add(Calendar.DATE, -1)
                    val to = calendar.time
                    calendar.add(Calendar.DATE, -29)
                    val from = calendar.time
                    return DateRange(from, to)
                }
                DateRangeType.ThisMonth -> {
                    val to = calendar.time
                    calendar[Calendar.DAY_OF_MONTH] = 1
                    val from = calendar.time
                    return DateRange(from, to)
                }
                DateRangeType.LastMonth -> {
                    // The day is set to 1 before the month is decremented so a day such as 31
                    // cannot roll past a shorter month; in January the month becomes -1, which a
                    // lenient Calendar turns into December of the previous year.
                    calendar[Calendar.DAY_OF_MONTH] = 1
                    calendar[Calendar.MONTH] = calendar[Calendar.MONTH] - 1
                    val from = calendar.time
                    // getActualMaximum reads the length of the month now selected, for example 29
                    // for February of a leap year.
                    calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                    val to = calendar.time
                    return DateRange(from, to)
                }
                DateRangeType.ThisYear -> {
                    val to = calendar.time
                    calendar[Calendar.DAY_OF_MONTH] = 1
                    calendar[Calendar.MONTH] = Calendar.JANUARY
                    val from = calendar.time
                    return DateRange(from, to)
                }
                DateRangeType.LastYear -> {
                    // Day and month are reset before the year changes, giving 1 January of last
                    // year; the end is then 31 December of that year.
                    calendar[Calendar.DAY_OF_MONTH] = 1
                    calendar[Calendar.MONTH] = Calendar.JANUARY
                    calendar[Calendar.YEAR] = calendar[Calendar.YEAR] - 1
                    val from = calendar.time
                    calendar[Calendar.DAY_OF_MONTH] = 31
                    calendar[Calendar.MONTH] = Calendar.DECEMBER
                    val to = calendar.time
                    return DateRange(from, to)
                }
                else -> {}
            }
            // A null type, or any type without a branch, yields null.
            return null
        }
    }
}
