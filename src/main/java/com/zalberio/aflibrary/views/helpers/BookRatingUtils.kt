/*
 * Helpers for book rating displays: splitting a bar between two weighted views, picking the
 * largest per-star total and shortening large counts.
 */
@file:JvmName("BookRatingUtils")

package com.zalberio.aflibrary.views.helpers

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.zalberio.aflibrary.models.Book

/**
 * The two weights always add up to 100; with 30 of 120 ratings the active view gets 25 and the
 * inactive one 75. Both views need LinearLayout params, or the cast fails and the error is only
 * printed.
 */
fun setRatingWeights(
    context: Context,
    starCount: Long,
    totalCounts: Long,
    activeView: View,
    inactiveView: View
) {
    var starCount = starCount.toFloat()
    starCount *= 100f
    try {
        val weight = starCount / totalCounts.toFloat()
        val params1 = activeView.layoutParams as LinearLayout.LayoutParams
        params1.weight = weight
        activeView.layoutParams = params1
        val params2 = inactiveView.layoutParams as LinearLayout.LayoutParams
        params2.weight = 100 - weight
        inactiveView.layoutParams = params2
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Returns the highest of the five per-star totals; for example, 5, 12, 3, 0, 1 gives 12.
 */
fun getStarCounts(book: Book): Long? {
    val list = arrayOf(
        book.total_5_stars,
        book.total_4_stars,
        book.total_3_stars,
        book.total_2_stars,
        book.total_1_stars
    )
    return list.max()
}

fun formatCount(it: Long): String {
    // Only 1000 to 9999 are shortened: 1234 becomes 1.23K, while 999 and 10000 come back as plain
    // digits, and the decimal separator follows the default locale.
    return if (it in 1000..9999) String.format("%.2fK", it / 1000.0) else it.toString()
}
