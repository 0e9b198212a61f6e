/*
 * Volley success listener for multipart uploads that logs the raw response body and passes the
 * same string, unparsed, to the StringCallback given at construction.
 */
package com.zalberio.afcommonlibrary.request;

import android.util.Log;

import com.android.volley.Response;

public final class UploadResponseListener implements Response.Listener<String> {


    final MultipartUploader.StringCallback<String> callback;

    UploadResponseListener(MultipartUploader.StringCallback<String> callback) {

        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        Log.d("MediaSent Response", response);

        callback.onResult( response);
        }

}
