package com.zalberio.aflibrary.book.remote;

import android.util.Log;

import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.aflibrary.models.Book;
import com.zalberio.aflibrary.util.JsonParsers;

import d.c.c.e_2;

import kotlin.jvm.internal.Intrinsics;

import i.k0;

import java.lang.reflect.Type;

import l.d_2;
import l.f_2;
import l.u;

/**
 * Turns the upload reply into the new cover URL for the listener.
 */
public final class CoverUploadCallback implements f_2<k0> {
    final DataCallback<String> listener;
    CoverUploadCallback(DataCallback<String> listener) {
        this.listener = listener ;
    }

    @Override
    public void a(d_2<k0> call, u<k0> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        // Only a successful status is parsed; any other is turned into an ErrorResponse from the
        // raw response.
        if (response.e()) {
            Type listType = new CoverResponseType().getType();
            k0 body = response.a();
            String json = body == null ? null : body.C();


            // An empty body leaves json null and coverResponse may be null, making the next line
            // throw.
            DataResponse<?> coverResponse = (new e_2()).j(json, listType);
            Object data = JsonParsers.instance.fromWrapper((DataWrapper)coverResponse.getData());
            Book book = null;
            if (data instanceof Book) {
                book = (Book) data;
            } else {
                book = null;
            }
            // The listener gets the cover URL only when the data is a Book; otherwise null with
            // the message.
            this.listener.onDataResponse(book == null ? null : book.getCover_url(), coverResponse.getMessage());
        } else {
            this.listener.onError(ErrorResponse.Companion.parseResponse(response));
        }
    }

    /**
     * Network failures give the listener the generic error from ErrorCallback; the throwable is
     * only logged.
     */
    @Override
    public void b(d_2<k0> call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        ErrorCallback.Companion.handleError(this.listener, null, 1, null);
        Log.i("response", t.toString());
    }

}
