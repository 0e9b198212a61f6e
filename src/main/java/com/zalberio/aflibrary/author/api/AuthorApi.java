/*
 * Wraps the author endpoints of the shared API client: a paged search, plus a save that either
 * creates or updates an author. Each call builds a path, hands the request to the inherited
 * BaseApiClient helpers, and converts the JSON reply into Author objects through JsonParsers
 * before passing it to the caller's callback. Search shows and hides an optional ProgressBar
 * around the request. Create and update show a WaitingDialog that is dismissed in a finally block,
 * so it closes whether parsing succeeds or throws. saveAuthor is the single entry that chooses
 * create or update by whether the author already has an id.
 */
package com.zalberio.aflibrary.author.api;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.WaitingDialog;
import com.zalberio.aflibrary.models.Author;
import com.zalberio.aflibrary.util.JsonParsers;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthorApi extends BaseApiClient {
    public AuthorApi(Context context) {
        super(context);
    }

    /**
     * Starts from the first page when pagingLinks is null, otherwise continues from the given
     * links; term is optional and, when present, is appended to the query URL-encoded.
     */
    public void searchAuthors(@Nullable String term, @Nullable PagingLinks pagingLinks, @NonNull PagingCallback<Author> listener, @Nullable ProgressBar progressBar) {
        // The bar is made visible before the request and hidden again at the end of the callback,
        // after both the error path and the success path.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Example: the term "Jane Doe" gives authors?term=Jane%20Doe, while a null term requests
        // plain authors with no query.
        String links = "authors";
        if (term != null) {
            links += "?term=" + android.net.Uri.encode(term);
        }
        // The term only shapes a fresh first page; when pagingLinks is passed in, its links decide
        // the next request and the term is not used.
        if (pagingLinks == null) {
            pagingLinks = PagingLinks.Companion.newInstance(context, links);
        }

        // The callback receives either an error or a paging response; an error goes straight to
        // the listener and the page data is not read.
        getNextPagingData(pagingLinks, (pagingResponse, errorResponse) -> {
            try {
                if (errorResponse != null) {
                    listener.onError(errorResponse);
                } else {
                // Each wrapper in the page's data is converted by JsonParsers into its model
                // object, and the list is passed on with the response's links and meta so the
                // caller can request the following page.
                ArrayList<Object> authors = JsonParsers.instance.fromWrappers(pagingResponse.getData());
                listener.onDataPagingResponse((authors instanceof ArrayList) ? (ArrayList) authors : null, pagingResponse.getLinks(), pagingResponse.getMeta());
                }
            } catch (Exception e) {
                // A failure while parsing becomes an ErrorResponse with status ERROR only when the
                // exception carries a message; an exception without a message reaches no listener
                // callback.
                e.printStackTrace();
                if (e.getMessage() != null)
                    listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR, null));
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Serialises the whole Author with Gson and PUTs it to authors/<id>; the reply is a
     * DataResponse whose data is a single wrapper, which JsonParsers turns into an Author.
     */
    public void updateAuthor(@NonNull Author author, @NonNull DataCallback<Author> listener) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(new Gson().toJson(author));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);
        this.putJson("authors/" + author.getId(), jsonObject, ((jsonObject1, error) -> {
            try {
                if (error != null) {
                    listener.onError(error);
                } else {
                    // The anonymous TypeToken subclass keeps the generic type
                    // DataResponse<DataWrapper>, so Gson can rebuild the nested data; a plain
                    // class literal would lose it to erasure.
                    Type typeToken = new com.google.gson.reflect.TypeToken<DataResponse<DataWrapper>>() {
                    }.getType();
                    DataResponse<DataWrapper> dateWrapper = new Gson().fromJson(jsonObject1.toString(), typeToken);

                    Object obj = JsonParsers.instance.fromWrapper(dateWrapper.getData());
                    // If the parsed wrapper is not an Author, the listener gets null together with
                    // the server message.
                    listener.onDataResponse(obj instanceof Author ? (Author) obj : null, dateWrapper.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Dismissing in finally closes the dialog on success, on a server error and on any
                // exception thrown while parsing.
                waitingDialog.dismiss();
            }
        }));
    }

    /**
     * Same flow as updateAuthor, but it POSTs to the collection path authors with no extra
     * headers, and a parsing exception that has a message is passed to the listener as an ERROR
     * response.
     */
    public void createAuthor(@NonNull Author author, @NonNull DataCallback<Author> listener) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(new Gson().toJson(author));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);
        this.postJsonWithHeaders("authors", jsonObject, null, ((jsonObject1, error) -> {
            try {
                if (error != null) {
                    listener.onError(error);
                } else {
                    Type typeToken = new com.google.gson.reflect.TypeToken<DataResponse<DataWrapper>>() {
                    }.getType();
                    DataResponse<DataWrapper> dateWrapper = new Gson().fromJson(jsonObject1.toString(), typeToken);

                    Object obj = JsonParsers.instance.fromWrapper(dateWrapper.getData());
                    listener.onDataResponse(obj instanceof Author ? (Author) obj : null, dateWrapper.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e.getMessage() != null)
                    listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR, null));
            } finally {
                waitingDialog.dismiss();
            }
        }));
    }

    /**
     * A null id means the author has not been stored yet, so it is created; any non-null id sends
     * an update to authors/<id>.
     */
    public void saveAuthor(@NonNull Author author, @NonNull DataCallback<Author> listener) {
        if (author.getId() == null) {
            this.createAuthor(author, listener);
        } else {
            this.updateAuthor(author, listener);
        }
    }
}
