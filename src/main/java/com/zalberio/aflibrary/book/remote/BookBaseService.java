/*
 * Fetches a book's reviews from the API as pages. The reviews path is wrapped in paging links and
 * the inherited paging request runs it. The wrapped items are converted to models and reach the
 * callback together with the next-page links and metadata.
 */
package com.zalberio.aflibrary.book.remote;

import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.aflibrary.book.models.BookReview;
import com.zalberio.aflibrary.models.Book;
import com.zalberio.aflibrary.util.JsonParsers;
import java.util.List;

import android.content.Context;

import com.zalberio.afcommonlibrary.request.BaseApiClient;

public final class BookBaseService extends BaseApiClient {
    public BookBaseService(Context context) {
        super(context);

    }

    /** GET books/{id}/reviews: the first page of the book's reviews. */
    public void loadReviews(Book book, PagingCallback<BookReview> listener) {
        getNextPagingData(PagingLinks.Companion.newInstance(context, "books/" + book.getId() + "/reviews"), (paging, error) -> {
            if (error != null) {
                listener.onError(error);
            } else {
                // Each wrapper in the page becomes its model through JsonParsers, and the links
                // and meta are passed on so the caller can request later pages.
                listener.onDataPagingResponse((List) JsonParsers.instance.fromWrappers(paging.getData()), paging.getLinks(), paging.getMeta());
            }
        });
    }
}
