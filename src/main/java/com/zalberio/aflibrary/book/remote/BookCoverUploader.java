package com.zalberio.aflibrary.book.remote;

import android.content.Context;

import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.aflibrary.models.Book;
import com.zalberio.aflibrary.newsfeed.api.AuthenticatedApiBase;

import kotlin.jvm.internal.Intrinsics;

import i.c0;
import i.d0;
import i.i0;
import i.k0;

import java.io.File;

import l.b0.i_2;
import l.b0.k_2;
import l.b0.l_2;
import l.b0.o;
import l.b0.q;
import l.d_2;

/**
 * Uploads a book cover as a multipart request using the authenticated base's token.
 */
public final class BookCoverUploader extends AuthenticatedApiBase {

    public BookCoverUploader(Context context) {
        super(context);
    }


    public final void uploadCover(Book book, File imageFile, DataCallback<String> listener) {
        Intrinsics.checkNotNullParameter(book, "book");
        Intrinsics.checkNotNullParameter(listener, "listener");

        // The book id goes as its own text part; d0.e is the multipart form type.
        i0 bookIdBody = i0.d(d0.e, book.getId());

        d0.b_2 multipartBody = null;
        // A null file sends the request with no cover part.
        if (imageFile == null) {
            multipartBody = null;
        } else {
            i0 fileBody = i0.c(c0.d("image/*"), imageFile);
            String name = imageFile.getName();
            multipartBody = d0.b_2.b("cover", name, fileBody);
        }
        CoverUploadApi api =  this.createService(CoverUploadApi.class);
        String authToken = getAuthToken();
        Intrinsics.checkNotNullExpressionValue(bookIdBody, "bookIdBody");

        api.uploadBookCover(authToken, bookIdBody, multipartBody).h0(new CoverUploadCallback(listener));
    }




    /**
     * Multipart POST with the auth token in the Authorization header and parts named "book_id" and
     * "cover".
     */
    public interface CoverUploadApi {
        @o("api/books/upload-book-cover")
        @k_2({"Accept: application/json"})
        @l_2
        public abstract d_2<k0> uploadBookCover(@i_2("Authorization") String authorization, @q("book_id") i0 book_id, @q d0.b_2 cover);
    }

}
