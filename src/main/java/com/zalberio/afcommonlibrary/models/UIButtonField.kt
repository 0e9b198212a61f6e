/*
 * Describes a button by label and icon, with an optional fragment and arguments.
 */
package com.zalberio.afcommonlibrary.models

import android.os.Bundle

data class UIButtonField(
    val label : String?,
    val iconRes : Int,
    val fragmentClass: Class<*>? = null,
    val bundle : Bundle? = null
)
