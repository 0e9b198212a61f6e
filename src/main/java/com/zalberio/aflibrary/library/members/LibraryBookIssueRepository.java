/*
 * Wraps the server's book-issue endpoints for a library. Each public method builds a relative URL
 * from library, book or issue ids and sends a GET or POST through the inherited BaseApiClient
 * helpers. In the asynchronous callback it decodes the JSON with Gson into a DataResponse and
 * turns DataWrapper payloads into LibraryBookIssue objects through JsonParsers. Results and errors
 * reach the caller only through the DataCallback or PagingCallback passed in, while a ProgressBar
 * or WaitingDialog stays visible until the callback runs. Paged queries start from PagingLinks
 * built from the URL and search parameters, and continue from links the caller passes back.
 */
package com.zalberio.aflibrary.library.members;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.afcommonlibrary.util.WaitingDialog;
import com.zalberio.aflibrary.library.models.LibraryBookIssue;
import com.zalberio.aflibrary.library.models.LibraryBookIssueHttpRequestBody;
import com.zalberio.aflibrary.library.models.LibraryBookIssueSearchParams;
import com.zalberio.aflibrary.util.JsonParsers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state of its own. The context handed to the base class is used to show waiting dialogs
 * and to build the first-page paging links.
 */
public final class LibraryBookIssueRepository extends BaseApiClient {

    public LibraryBookIssueRepository(Context context) {
        super(context);
    }

    /**
     * An empty libraryBookId returns at once, without touching the progress bar or calling the
     * listener. Data is delivered only when the wrapper decodes to a LibraryBookIssue; any other
     * model type yields null data along with the server message.
     */
    public final void getBookIssueByLibraryBookId(String libraryId, String libraryBookId, final DataCallback<LibraryBookIssue> listener, final ProgressBar progressBar) {
        if (TextUtils.isEmpty(libraryBookId))
            return;

        // For example, libraryId "7" and libraryBookId "42" give
        // "libraries/7/book-issues/42/by-library-book-id", relative to the base client's address.
        String url = "libraries/" + libraryId + "/book-issues/" + libraryBookId + "/by-library-book-id";
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        getJson(url, (json, error) -> {
            try {
                if (error != null)
                    listener.onError(error);
                else {
                    // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson
                    // can fill DataResponse<DataWrapper> rather than a raw map.
                    DataResponse<DataWrapper> response = new Gson().fromJson(json.toString(),
                            new TypeToken<DataResponse<DataWrapper>>() {
                            }.getType());
                    Object model = JsonParsers.instance.fromWrapper(response == null ? null : response.getData());
                    listener.onDataResponse(model instanceof LibraryBookIssue ? (LibraryBookIssue) model : null,
                            response.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception whose message is null is only printed, and in that case the
                // listener gets no call at all.
                if (e.getMessage()!=null)
                    listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR));
            } finally {
                // Placed in finally so the bar is hidden on every path, including the error branch
                // and a caught exception.
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });
    }

    public final void createBookIssue(String libraryId, LibraryBookIssueHttpRequestBody body, final DataCallback<LibraryBookIssue> listener) {
        String url = "libraries/" + libraryId + "/book-issues";
        JSONObject payload = null;
        // The request body is serialized by Gson and then reparsed into a JSONObject, which is the
        // form postJsonWithHeaders takes. If parsing throws, payload stays null and the request is
        // still sent.
        try {
            payload = new JSONObject(new Gson().toJson(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog opens before the request and is dismissed after the callback's try/catch, so
        // it covers the whole round trip.
        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);
        // No extra headers are passed (null), so only what the base client adds goes with the
        // request.
        postJsonWithHeaders(url, payload, null, (json, error) -> {
            try {
                if (error != null)
                    listener.onError(error);
                else {
                    Type type = new TypeToken<DataResponse<DataWrapper>>() {
                    }.getType();

                    DataResponse<DataWrapper> response = new Gson().fromJson(json.toString(), type);

                    Object model = JsonParsers.instance.fromWrapper(response == null ? null : response.getData());
                    listener.onDataResponse(
                            model instanceof LibraryBookIssue ? (LibraryBookIssue) model : null,
                            response == null ? null : response.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e.getMessage()!=null)
                    listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR));
            }
            waitingDialog.dismiss();
        });
    }

    /**
     * Pass null pagingLinks to fetch the first page; the links are then built from the URL and
     * searchParams. For later pages, pass the links received in onDataPagingResponse.
     */
    public final void searchBookIssues(String libraryId, LibraryBookIssueSearchParams searchParams, PagingLinks pagingLinks,
                          final PagingCallback<LibraryBookIssue> listener, final ProgressBar progressBar) {
        String url = "libraries/" + libraryId + "/book-issues";
        if (pagingLinks == null)
            pagingLinks = PagingLinks.Companion.newInstance(context, url, searchParams);
        // Once there is no next link, the listener receives onError(null) and no request is made.
        // Callers can use this as the end-of-list signal.
        if (pagingLinks.getNext() == null)
            listener.onError(null);
        else {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            getNextPagingData(pagingLinks, (response, error) -> {
                try {
                    // A failed request is passed on to the listener as its error.
                    if (error != null)
                        listener.onError(error);
                    else {
                        // fromWrappers returns a List<?>, and only an ArrayList is passed through
                        // as issues. Any other list type gives null data, while links and meta are
                        // still forwarded.
                        List<?> libIssues = JsonParsers.instance.fromWrappers(response.getData());
                        listener.onDataPagingResponse(libIssues instanceof ArrayList ? (ArrayList<LibraryBookIssue>) libIssues : null,
                                response.getLinks(), response.getMeta());
                    }
                } catch (Exception e) {
                    // Exceptions here are only printed and the listener hears nothing. The
                    // progress bar is still hidden, because that step comes after the catch block.
                    e.printStackTrace();
                }
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            });
        }
    }

    /**
     * The whole issue model is serialized as the request body, and its library id supplies the URL
     * path segment.
     */
    public final void remindToReturnBook(LibraryBookIssue model, final DataCallback<String> listener) {
        String url = "libraries/" + (model == null ? null : model.getLibrary_id()) + "/book-issues/remind-to-return-book";
        JSONObject payload = null;
        try {
            payload = new JSONObject(new Gson().toJson(model));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);
        postJsonWithHeaders(url, payload, null, (json, error) -> {
            try {
                if (error != null)
                    listener.onError(error);
                else {
                    Type type = new TypeToken<DataResponse<String>>() {
                    }.getType();

                    DataResponse<String> response = new Gson().fromJson(json.toString(), type);
                    // This endpoint returns plain string data rather than a wrapped model, so it
                    // is decoded as DataResponse<String> and passed on unchanged with the message.
                    listener.onDataResponse(response.getData(), response.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e.getMessage()!=null)
                    listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR));
            }
            waitingDialog.dismiss();
        });
    }

    /**
     * Has the same request and response handling as remindToReturnBook but posts to the
     * want-to-return-book endpoint. libraryBookIssue must not be null, because its library id is
     * read directly to build the URL.
     */
    public final void wantToReturnBook(final LibraryBookIssue libraryBookIssue, final DataCallback<String> listener) {
        String url = "libraries/" + libraryBookIssue.getLibrary_id() + "/book-issues/want-to-return-book";
        JSONObject payload = null;
        try {
            payload = new JSONObject(new Gson().toJson(libraryBookIssue));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);
        postJsonWithHeaders(url, payload, null, (json, error) -> {
            try {
                if (error != null)
                    listener.onError(error);
                else {
                    Type type = new TypeToken<DataResponse<String>>() {
                    }.getType();

                    DataResponse<String> response = new Gson().fromJson(json.toString(), type);
                    listener.onDataResponse(response.getData(), response.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e.getMessage()!=null)
                    listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR));
            }
            waitingDialog.dismiss();
        });
    }

    /**
     * Lists the issue history of a single library book. Because the URL is keyed by the book id,
     * not a library id, no library is needed. Paging works exactly as in searchBookIssues.
     */
    public final void getIssuedHistories(String libraryBookId, LibraryBookIssueSearchParams searchParams, PagingLinks pagingLinks,
                            final PagingCallback<LibraryBookIssue> listener, final ProgressBar progressBar) {
        String url = "library-books/" + libraryBookId + "/issued-histories";
        if (pagingLinks == null)
            pagingLinks = PagingLinks.Companion.newInstance(context, url, searchParams);
        if (pagingLinks.getNext() == null)
            listener.onError(null);
        else {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            getNextPagingData(pagingLinks, (response, error) -> {
                try {
                    if (error != null)
                        listener.onError(error);
                    else {
                        List<?> libIssues = JsonParsers.instance.fromWrappers(response.getData());
                        listener.onDataPagingResponse(libIssues instanceof ArrayList ? (ArrayList<LibraryBookIssue>) libIssues : null,
                                response.getLinks(), response.getMeta());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            });
        }
    }

    /**
     * Shows a WaitingDialog instead of a ProgressBar, and the finally block dismisses it whatever
     * the outcome. Unlike the other single-issue lookups, a caught exception is only printed and
     * never reported to the listener.
     */
    public final void getBookIssue(String libraryId, String bookIssueId, final DataCallback<LibraryBookIssue> listener) {
        String url = "libraries/" + libraryId + "/book-issues/" + bookIssueId;
        WaitingDialog wait = WaitingDialog.companion.show(context);
        getJson(url, (json, error) -> {
            try {
                if (error != null)
                    listener.onError(error);
                else {
                    Type type = new TypeToken<DataResponse<DataWrapper>>() {
                    }.getType();
                    DataResponse<DataWrapper> response = new Gson().fromJson(json.toString(), type);
                    Object model = JsonParsers.instance.fromWrapper(response.getData());
                    listener.onDataResponse(model instanceof LibraryBookIssue ? (LibraryBookIssue) model : null,
                            response.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                wait.dismiss();
            }
        });
    }

    /**
     * Mirrors getBookIssueByLibraryBookId, but looks the issue up by book code. An empty code
     * returns silently; otherwise code "B12" in library "7" requests
     * "libraries/7/book-issues/B12/by-book-code".
     */
    public final void getBookIssueByBookCode(String libraryId, String bookCode, final DataCallback<LibraryBookIssue> listener, final ProgressBar progressBar) {
        if (TextUtils.isEmpty(bookCode))
            return;

        String url = "libraries/" + libraryId + "/book-issues/" + bookCode + "/by-book-code";
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        getJson(url, (json, error) -> {
            try {
                if (error != null)
                    listener.onError(error);
                else {
                    DataResponse<DataWrapper> response = new Gson().fromJson(json.toString(),
                            new TypeToken<DataResponse<DataWrapper>>() {
                            }.getType());
                    Object model = JsonParsers.instance.fromWrapper(response == null ? null : response.getData());
                    listener.onDataResponse(model instanceof LibraryBookIssue ? (LibraryBookIssue) model : null,
                            response.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e.getMessage()!=null)
                    listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR));
            } finally {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });
    }
}
