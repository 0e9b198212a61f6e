/*
 * Parses API JSON objects with Gson into DataResponse or PagingResponse models whose payload is
 * DataWrapper or String. Each helper builds a TypeToken so the generic payload type survives
 * erasure, then parses the object's text form.
 */
package com.zalberio.afcommonlibrary.models

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalberio.afcommonlibrary.api.models.DataResponse
import com.zalberio.afcommonlibrary.api.models.PagingResponse
import org.json.JSONObject
import java.io.Serializable

data class DataWrapper(
    val type : String,
    val attributes : Any
) : Serializable {
    companion object {
        fun getDataWrapperPagingResponse(data: JSONObject?) : PagingResponse<DataWrapper> {
            // The anonymous TypeToken subclass keeps the full generic type; passing the raw class
            // would lose the element type.
            val type = object : TypeToken<PagingResponse<DataWrapper>>() {}.type
            return Gson().fromJson<PagingResponse<DataWrapper>>(data.toString(), type)
        }

        fun getDataWrapperResponse(data: JSONObject?) : DataResponse<DataWrapper> {
            val type = object : TypeToken<DataResponse<DataWrapper>>() {}.type
            return Gson().fromJson<DataResponse<DataWrapper>>(data.toString(), type)
        }

        fun getStringDataResponse(data: JSONObject?) : DataResponse<String> {
            val type = object : TypeToken<DataResponse<String>>() {}.type
            return Gson().fromJson<DataResponse<String>>(data.toString(), type)
        }

        fun getStringPagingResponse(data: JSONObject?) : PagingResponse<String> {
            val type = object : TypeToken<PagingResponse<String>>() {}.type
            return Gson().fromJson(data.toString(), type)
        }
    }

}
