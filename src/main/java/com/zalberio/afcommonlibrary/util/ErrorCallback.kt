package com.zalberio.afcommonlibrary.util

import com.zalberio.afcommonlibrary.api.models.ErrorResponse

/**
 * Receives a failed request's error; a null error means there was nothing (more) to deliver.
 */
interface ErrorCallback {
    /**
     * Kotlin callers can call onError() for the null case; Java passes null.
     */
    fun onError(error: ErrorResponse? = null)
}
