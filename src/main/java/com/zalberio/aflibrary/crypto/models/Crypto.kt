/*
 * Immutable value that pairs an integer id with a string payload.
 */
package com.zalberio.aflibrary.crypto.models

data class Crypto(val id: Int, val data: String)
