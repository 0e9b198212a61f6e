/*
 * Uploads a cover image for a book as a multipart POST and reports the resulting cover URL.
 * uploadCover builds the form parts, gets a Retrofit implementation of CoverUploadApi from the
 * inherited createService, attaches the inherited auth token and enqueues the call asynchronously.
 * CoverUploadCallback then parses the reply and calls the listener.
 */
package com.zalberio.aflibrary.book.remote;

import android.content.Context;

import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.aflibrary.models.Book;
import com.zalberio.aflibrary.newsfeed.api.AuthenticatedApiBase;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.File;

import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.Call;

public final class BookCoverUploader extends AuthenticatedApiBase {

    public BookCoverUploader(Context context) {
        super(context);
    }


    /**
     * imageFile may be null; the cover part is then null, and Retrofit leaves a null part out, so
     * only book_id is sent.
     */
    public final void uploadCover(Book book, File imageFile, DataCallback<String> listener) {
        Intrinsics.checkNotNullParameter(book, "book");
        Intrinsics.checkNotNullParameter(listener, "listener");

        // The book id goes as its own text part; MultipartBody.FORM is the multipart form type.
        RequestBody bookIdBody = RequestBody.create(MultipartBody.FORM, book.getId());

        MultipartBody.Part multipartBody = null;
        if (imageFile == null) {
            multipartBody = null;
        } else {
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), imageFile);
            String name = imageFile.getName();
            // The form field is cover and the filename is the local file's own name.
            multipartBody = MultipartBody.Part.createFormData("cover", name, fileBody);
        }
        CoverUploadApi api =  this.createService(CoverUploadApi.class);
        String authToken = getAuthToken();
        Intrinsics.checkNotNullExpressionValue(bookIdBody, "bookIdBody");

        // enqueue returns at once, and the listener is called later from CoverUploadCallback
        // rather than from this method.
        api.uploadBookCover(authToken, bookIdBody, multipartBody).enqueue(new CoverUploadCallback(listener));
    }




    public interface CoverUploadApi {
        @POST("api/books/upload-book-cover")
        @Headers({"Accept: application/json"})
        @Multipart
        public abstract Call<ResponseBody> uploadBookCover(@Header("Authorization") String authorization, @Part("book_id") RequestBody book_id, @Part MultipartBody.Part cover);
    }

}
