/*
 * Handles the Retrofit reply to a cover upload and reports the book's cover URL to a DataCallback.
 * A successful body is read as text, parsed with CoverResponseType into a
 * DataResponse<DataWrapper> and converted by JsonParsers. An HTTP error status is turned into an
 * ErrorResponse, and a transport failure reaches the listener as onError(null).
 */
package com.zalberio.aflibrary.book.remote;

import android.util.Log;

import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.aflibrary.models.Book;
import com.zalberio.aflibrary.util.JsonParsers;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.ResponseBody;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CoverUploadCallback implements Callback<ResponseBody> {
    /**
     * Set once through the package-private constructor and called back from onResponse or
     * onFailure.
     */
    final DataCallback<String> listener;
    CoverUploadCallback(DataCallback<String> listener) {
        this.listener = listener ;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        // isSuccessful is true for 2xx status codes; any other status goes to the error branch.
        if (response.isSuccessful()) {
            Type listType = new CoverResponseType().getType();
            ResponseBody body = response.body();
            String json;
            try {
                // string() reads the whole body and can be called only once; an IOException is
                // rethrown unchecked because onResponse cannot throw checked exceptions.
                json = body == null ? null : body.string();
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }


            DataResponse<?> coverResponse = (new Gson()).fromJson(json, listType);
            Object data = JsonParsers.instance.fromWrapper((DataWrapper)coverResponse.getData());
            Book book = null;
            if (data instanceof Book) {
                book = (Book) data;
            } else {
                book = null;
            }
            // If the data is not a Book, the listener gets a null URL along with the server
            // message.
            this.listener.onDataResponse(book == null ? null : book.getCover_url(), coverResponse.getMessage());
        } else {
            this.listener.onError(ErrorResponse.Companion.parseResponse(response));
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        // onFailure runs when no HTTP response was received or the request could not be made, so
        // there is no body to parse and only the throwable is logged.
        this.listener.onError(null);
        Log.i("response", t.toString());
    }

}
