/*
 * Serializable record of a label, a numeric value, and an optional class and key.
 */
package com.zalberio.aflibrary.library.insides.models

import java.io.Serializable

data class LabelValueItem (val label: String, val value: Long, val fragmentClass: Class<*>? = null, val key : Any? = null) : Serializable {

}
