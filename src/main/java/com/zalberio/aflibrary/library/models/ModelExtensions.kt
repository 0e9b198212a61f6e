package com.zalberio.aflibrary.library.models

import android.content.Context
import android.widget.TextView
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.models.LibraryBook

/*
 * Extension forms of the helpers in ExtKt, for Kotlin callers.
 */

fun LibraryBook.getBookCodeAndShelfInfo(): String = ExtKt.getBookCodeAndShelfInfo(this)

fun Library.setVerifiedToTextView(context: Context, verifiedTextView: TextView) =
    ExtKt.setVerifiedToTextView(this, context, verifiedTextView)
