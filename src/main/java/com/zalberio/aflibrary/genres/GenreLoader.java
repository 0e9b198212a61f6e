/*
 * Fetches pages of genres through the inherited paging client and passes each page to a
 * PagingCallback, while showing and hiding an optional progress bar. loadGenres shows the bar,
 * chooses either the supplied links or newly built first-page links, and starts the request. The
 * response comes back to onGenresLoaded. That method reports the server error, or the parsed list
 * with its links and meta, and then hides the bar.
 */
package com.zalberio.aflibrary.genres;

import android.content.Context;
import android.net.Uri;
import android.widget.ProgressBar;

import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingResponse;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.aflibrary.util.JsonParsers;
import com.zalberio.aflibrary.models.Genre;

import java.util.ArrayList;
import java.util.Objects;

public final class GenreLoader extends BaseApiClient {
    public GenreLoader(Context context) {
        super(context);
    }

    /**
     * An error is handled first: the listener gets the ErrorResponse and no parsing is tried.
     * Visibility 8 is View.GONE.
     */
    private static final void onGenresLoaded(PagingCallback listener, ProgressBar progressBar, PagingResponse paging, ErrorResponse error) {
        if (error != null) {
            listener.onError(error);
            if (progressBar != null) {
                progressBar.setVisibility(8);
            }
            return;
        }
        // A parse failure becomes an ERROR-status ErrorResponse that carries the exception
        // message. The bar is hidden after either the parsed result or the failure.
        try {
            ArrayList<Object> list = JsonParsers.instance.fromWrappers(paging.getData());
            listener.onDataPagingResponse(!(list instanceof ArrayList) ? null : list, paging.getLinks(), paging.getMeta());
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                String message = e.getMessage();
                Objects.requireNonNull(message);
                listener.onError(new ErrorResponse(message, APIStatus.ERROR, null));
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(8);
        }
    }

    public final void loadGenres(String term, PagingLinks links, final PagingCallback<Genre> pagingCallback, final ProgressBar progressBar) {
        if (progressBar != null) {
            // Visibility 0 is View.VISIBLE; it stays shown until onGenresLoaded runs.
            progressBar.setVisibility(0);
        }
        // A null term lists all genres; a given term is URI-encoded, as TagDataSource does.
        String pagingBasePath = term == null ? "genres" : "genres?term=" + Uri.encode(term);
        // Passing links, such as a page's next links, continues that listing, and term is then not
        // used. With null links the first page is built from the path; for example, term "rock &
        // roll" gives "genres?term=rock%20%26%20roll".
        getNextPagingData(links == null ? PagingLinks.Companion.newInstance(this.context, pagingBasePath) : links,
                (pagingResponse, errorResponse) -> onGenresLoaded(pagingCallback, progressBar, pagingResponse, errorResponse));
    }
}
