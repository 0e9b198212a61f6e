/*
 * Pairs any key with display text, which toString returns, and an optional class.
 */
package com.zalberio.aflibrary.library.insides.models

data class KeyValuePair(val key : Any, var value: String, val fragmentClass: Class<*>? = null){
    override fun toString(): String {
        return value
    }
}
