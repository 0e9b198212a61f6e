/*
 * Describes a labelled text value; @JvmOverloads lets Java callers omit the trailing defaulted
 * parameters.
 */
package com.zalberio.afcommonlibrary.models

import android.os.Bundle

data class UITextField @JvmOverloads constructor(
    val label : String?,
    val content : String?,
    val contentType : UITextFieldContentType = UITextFieldContentType.PlainText,
    val fragmentClass: Class<*>? = null,
    val bundle : Bundle? = null
)
