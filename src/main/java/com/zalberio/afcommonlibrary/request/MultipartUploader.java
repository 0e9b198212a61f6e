/*
 * Uploads one file as a multipart request and reports the outcome to a single StringCallback as a
 * string. uploadFile builds a CookieMultipartRequest with two listeners and sends it on the
 * application-wide queue. UploadResponseListener forwards the server's raw reply on success. On
 * failure, onUploadError turns the VolleyError into a localized message and sends a JSON string
 * with status "FAILED". The callback therefore gets either shape and must tell them apart itself.
 */
package com.zalberio.afcommonlibrary.request;

import android.util.Log;

import com.zalberio.afcommonlibrary.BaseApplication;
import com.zalberio.afcommonlibrary.StringIds;
import com.zalberio.afcommonlibrary.util.ErrorCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartUploader {

    /**
     * Receives a response type and JSON text. It also inherits error delivery from ErrorCallback.
     */
    public interface UploadListener extends ErrorCallback {
        void onUploaded(
        String responseType, String jsonResponse
);
    }

    /**
     * Single-result callback. uploadFile uses it with String for both the success and failure
     * paths.
     */
    public interface StringCallback <T> {
        void onResult(T result);
    }

    /**
     * Holds status, message, result and success for an upload. Only success has a setter. Being
     * non-static, it needs a MultipartUploader instance to construct.
     */
    public final class UploadResult <T> {
        private String status;

        private String message;

        private T result;

        private Boolean success;

        public T getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }

        public String getStatus() {
            return status;
        }

        public Boolean getSuccess() {
            return success;
        }

        public void setSuccess(Boolean value) {
            this.success = value;
        }
    }

    public static final Companion Companion = new Companion(null);

    private static final MultipartUploader instance = new MultipartUploader();

    /**
     * Maps a VolleyError subclass to a string resource from the application context. The order
     * matters: in Volley, NoConnectionError extends NetworkError, so it must be tested before
     * NetworkError to get the timeout message. Any other type falls through to error_unknown.
     */
    private final String getErrorMessage(VolleyError error) {
        String errorMessage;

        if (error instanceof TimeoutError
                || error instanceof NoConnectionError) {
            errorMessage = BaseApplication.holder.getInstance().
                    getApplicationContext().
                    getString(StringIds.error_network_timeout);
        } else if (error instanceof com.android.volley.AuthFailureError) {
            errorMessage = BaseApplication.holder.getInstance().
                    getApplicationContext().
                    getString(StringIds.error_auth_failure);
        } else if (error instanceof ServerError) {
            errorMessage = BaseApplication.holder.getInstance().
                    getApplicationContext().
                    getString(StringIds.error_server);
        } else if (error instanceof NetworkError) {
            errorMessage = BaseApplication.holder.getInstance().
                    getApplicationContext().
                    getString(StringIds.error_network);
        } else if (error instanceof ParseError) {
            errorMessage = BaseApplication.holder.getInstance().
                    getApplicationContext().
                    getString(StringIds.error_parse);
        } else {
            errorMessage = BaseApplication.holder.getInstance().
                    getApplicationContext().
                    getString(StringIds.error_unknown);
        }

        return errorMessage;
    }

    /**
     * Logs the URL and error, then delivers the failure JSON through completion. A JSONException
     * is printed, and the callback is then not called.
     */
    private static final void onUploadError(
             String url, MultipartUploader uploader, StringCallback<String> completion, VolleyError error) {
        Log.d("Multipart Request Url: ", url);
        Log.d("Multipart ERROR", "error => " + error);
        String errorMessage = uploader.getErrorMessage(error);
        try {
            JSONObject json = new JSONObject();
            json.put("message", errorMessage);
            json.put("status", "FAILED");
            // org.json's put with a null value removes the key, so the delivered string carries
            // only message and status.
            json.put("result", null);
            completion.onResult(json.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends file as part parameterName with mime_type, plus params, to url. Volley calls one of
     * the two listeners, and each of them calls completion.
     */
    public final void uploadFile(File file, String
            parameterName, String url, String mime_type, Map<String, String> params,
                                 StringCallback<String> completion) {
        Response.Listener<String> responseListener = new UploadResponseListener(completion);
        MultipartUploader uploader = this;
        // uploader and url are captured so the error path can resolve messages and log the target.
        Response.ErrorListener errorListener1 = error -> onUploadError(url, uploader, completion, error);

        CookieMultipartRequest multipartRequest = new CookieMultipartRequest(url, params, file,
                parameterName, mime_type, responseListener, errorListener1);

        // One retry. A backoff of 1 doubles the holder timeout for that retry.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(
                
                BaseApplication.holder.getHTTP_GET_TIMEOUT()
                , 1, 1f);
        multipartRequest.setRetryPolicy(policy);

        // Sent on the application's queue through addToRequestQueue, not on a BaseApiClient queue.
        BaseApplication.holder.getInstance().addToRequestQueue(multipartRequest);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
