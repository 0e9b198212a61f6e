/*
 * Models an API error body with a message, a status and lists of messages per field, and displays
 * it. parseResponse builds an instance from a Retrofit error response with Gson. showErrors sets
 * each field's error on its matching view and gathers the single messages into one list for
 * ErrorDisplay. When there are no field errors, it shows the whole response instead.
 */
package com.zalberio.afcommonlibrary.api.models

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalberio.afcommonlibrary.util.ErrorDisplay
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.Serializable

class ErrorResponse @JvmOverloads constructor(var message: String? = null, var status: APIStatus? = null, var errors: Map<String, List<String>>? = null) : Serializable{

    /**
     * Shows single-message field errors on the matching views and lists them;
     * without field errors the whole response is shown as an error.
     */
    fun showErrors(context: Context?, viewIdFieldPairs: Map<String, View?>? = null) {
        val errors = this.errors
        if (errors != null) {
            val separateErrors = ArrayList<String>()
            for ((key, messages) in errors) {

                var fieldValue: String? = null
                // Only a field with exactly one message is shown. A field with several messages
                // clears the view's error to null and adds nothing to the list.
                if (messages.isNotEmpty() && messages.size == 1) {
                    fieldValue = messages[0]
                    separateErrors.add(fieldValue)
                }

                try {
                    // getValue throws when the key is absent from the map; the catch below prints
                    // that, so fields without a matching view are skipped.
                    val view = viewIdFieldPairs?.getValue(key)
                    if (view != null) {
                        if (view is EditText) {
                            view.error = fieldValue
                        } else if (view is TextView) {
                            view.error = fieldValue
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // This is called even when no field had a single message, in which case the list is
            // empty.
            ErrorDisplay.showMessages(context, separateErrors, false)
        } else{
            ErrorDisplay.showError(context, this)
        }
    }

    companion object {

        fun parseResponse(response: Response<ResponseBody>) : ErrorResponse {
            val gson = Gson()

            val type = object : TypeToken<ErrorResponse>() {

            }.type
            // errorBody() is asserted non-null, so calling this on a response without an error
            // body throws. The body is read through string() and parsed with the TypeToken type.
            val errorBody = gson.fromJson<ErrorResponse>(response.errorBody()!!.string(), type)
            return errorBody
        }
    }
}
