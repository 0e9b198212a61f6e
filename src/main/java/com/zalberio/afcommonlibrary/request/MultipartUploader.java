package com.zalberio.afcommonlibrary.request;

import android.util.Log;

import com.zalberio.afcommonlibrary.BaseApplication;
import com.zalberio.afcommonlibrary.StringIds;
import com.zalberio.afcommonlibrary.util.ErrorCallback;

import d.a.a.e_2;
import d.a.a.j_2;
import d.a.a.l_2;
import d.a.a.m;
import d.a.a.p;
import d.a.a.s;
import d.a.a.t;
import d.a.a.u;

import g.w.c.f_2;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one file plus form parameters as a multipart request and reports the outcome as a JSON
 * string.
 */
public class MultipartUploader {

    public interface UploadListener extends ErrorCallback {
        void onUploaded(
        String responseType, String jsonResponse
);
    }

    public interface StringCallback <T> {
        void onResult(T result);
    }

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
     * Maps each error type to a localized message; checks run in order, so the first matching type
     * wins and anything unmatched gets the unknown message.
     */
    private final String getErrorMessage(u error) {
        String errorMessage;

        if (error instanceof t
                || error instanceof l_2) {
            errorMessage = BaseApplication.holder.getInstance().
                    getApplicationContext().
                    getString(StringIds.error_network_timeout);
        } else if (error instanceof d.a.a.a) {
            errorMessage = BaseApplication.holder.getInstance().
                    getApplicationContext().
                    getString(StringIds.error_auth_failure);
        } else if (error instanceof s) {
            errorMessage = BaseApplication.holder.getInstance().
                    getApplicationContext().
                    getString(StringIds.error_server);
        } else if (error instanceof j_2) {
            errorMessage = BaseApplication.holder.getInstance().
                    getApplicationContext().
                    getString(StringIds.error_network);
        } else if (error instanceof m) {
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
     * Failures are turned into the same string shape a success delivers, so the completion has a
     * single entry point.
     */
    private static final void onUploadError(
             String url, MultipartUploader uploader, StringCallback<String> completion, u error) {
        Log.d("Multipart Request Url: ", url);
        Log.d("Multipart ERROR", "error => " + error);
        String errorMessage = uploader.getErrorMessage(error);
        try {
            JSONObject json = new JSONObject();
            json.put("message", errorMessage);
            json.put("status", "FAILED");
            // Putting null removes the key, so the result field is absent from the output rather
            // than null.
            json.put("result", null);
            completion.onResult(json.toString());
        } catch (JSONException ex) {
            // If building the JSON fails, the completion is never called.
            ex.printStackTrace();
        }
    }

    public final void uploadFile(File file, String
            parameterName, String url, String mime_type, Map<String, String> params,
                                 StringCallback<String> completion) {
        // On success the raw server string is forwarded unchanged to completion.
        p.b_2<String> responseListener = new UploadResponseListener(completion);
        MultipartUploader uploader = this;
        p.a errorListener1 = error -> onUploadError(url, uploader, completion, error);

        CookieMultipartRequest multipartRequest = new CookieMultipartRequest(url, params, file,
                parameterName, mime_type, responseListener, errorListener1);

        e_2 policy = new e_2(
                
                BaseApplication.holder.getInstance().getThemeResId()
                , 1, 1f);
        multipartRequest.Q(policy);

        // This uses the application queue, not a BaseApiClient queue.
        BaseApplication.holder.getInstance().addToRequestQueue(multipartRequest);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(f_2 $constructor_marker) {
            this();
        }
    }
}
