/*
 * Calls the library book-request endpoints: reject (DELETE), create (POST), a library's requests
 * and a book's reading requests page by page, the not-issued request for a book, and the reading
 * start time of a book. Calls that return a single result route the JSON to a static handler. The
 * handler unwraps a DataResponse with Gson and, for requests, JsonParsers, then passes data and
 * message to a DataCallback. Paged calls build PagingLinks from the search params only when none
 * are given, stop with onError(null) when there is no next link, and hand each page to a
 * PagingCallback. Every handler catches its own exceptions and prints them.
 */
package com.zalberio.aflibrary.library.members;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.afcommonlibrary.util.WaitingDialog;
import com.zalberio.aflibrary.library.models.LibraryBookRequest;
import com.zalberio.aflibrary.library.models.LibraryBookRequestHttpRequestBody;
import com.zalberio.aflibrary.library.models.LibraryBookRequestSearchParams;
import com.zalberio.aflibrary.models.LibraryBook;
import com.zalberio.aflibrary.util.JsonParsers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class LibraryBookRequestService extends BaseApiClient {
    public LibraryBookRequestService(Context context) {
        super(context);
    }

    /**
     * Reading-requests page handler. A failed page is passed to the listener as an error.
     */
    private static void onReadingRequestsPage(PagingCallback listener, ProgressBar progressBar, PagingResponse response, ErrorResponse error) {
        try {
            if (error != null) {
                listener.onError(error);
            } else {
                // If the response is null without an error, the call here throws; the exception is
                // only printed, so no listener method runs, though the bar is still hidden.
                ArrayList items = JsonParsers.instance.fromWrappers(response.getData());
                listener.onDataPagingResponse(items, response.getLinks(), response.getMeta());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private static void onRejectBookRequestResponse(DataCallback listener, JSONObject object, ErrorResponse response) {
        try {
            if (response != null) {
                listener.onError(response);
            } else {
                // The TypeToken keeps the generic type DataResponse<DataWrapper> that erasure
                // would lose, so Gson fills data as a DataWrapper rather than a map.
                Type type = new TypeToken<DataResponse<DataWrapper>>() {}.getType();
                DataResponse dataResponse = new Gson().fromJson(object.toString(), type);
                // JsonParsers picks the model from the wrapper; a result that is not a
                // LibraryBookRequest reaches the listener as null data, with the message still
                // sent.
                Object parsed = JsonParsers.instance.fromWrapper(dataResponse == null ? null : (DataWrapper) dataResponse.getData());
                listener.onDataResponse(parsed instanceof LibraryBookRequest ? (LibraryBookRequest) parsed : null,
                        dataResponse == null ? null : dataResponse.getMessage());
            }
        } catch (Exception e) {
            // Exceptions here are printed only; the listener gets neither onError nor
            // onDataResponse.
            e.printStackTrace();
        }
    }

    private static void onCreateBookRequestResponse(WaitingDialog waiting, DataCallback listener, JSONObject object, ErrorResponse response) {
        try {
            if (response != null) {
                listener.onError(response);
            } else {
                Type type = new TypeToken<DataResponse<DataWrapper>>() {}.getType();
                DataResponse dataResponse = new Gson().fromJson(object.toString(), type);
                Object parsed = JsonParsers.instance.fromWrapper(dataResponse == null ? null : (DataWrapper) dataResponse.getData());
                listener.onDataResponse(parsed instanceof LibraryBookRequest ? (LibraryBookRequest) parsed : null,
                        dataResponse == null ? null : dataResponse.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only exceptions that carry a message become an ERROR ErrorResponse; one without a
            // message reaches no listener method.
            if (e.getMessage() != null) {
                String message = e.getMessage();
                listener.onError(new ErrorResponse(message, APIStatus.ERROR, null));
            }
        } finally {
            // The finally block dismisses the dialog on every path, including an error response or
            // a caught exception.
            waiting.dismiss();
        }
    }

    private static void onBookRequestsPage(PagingCallback listener, ProgressBar progressBar, PagingResponse response, ErrorResponse error) {
        try {
            if (error != null) {
                listener.onError(error);
            } else {
                // Same flow as the reading-requests handler: links and meta go to the listener
                // with the parsed items.
                ArrayList items = JsonParsers.instance.fromWrappers(response.getData());
                listener.onDataPagingResponse(items, response.getLinks(), response.getMeta());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private static void onNotIssuedBookRequestResponse(WaitingDialog waiting, DataCallback listener, JSONObject object, ErrorResponse response) {
        try {
            if (response != null) {
                listener.onError(response);
            } else {
                Type type = new TypeToken<DataResponse<DataWrapper>>() {}.getType();
                DataResponse dataResponse = new Gson().fromJson(object.toString(), type);
                // dataResponse and its data are used without null checks; any resulting exception
                // is caught and printed, and finally still closes the dialog.
                Object parsed = JsonParsers.instance.fromWrapper((DataWrapper) dataResponse.getData());
                listener.onDataResponse(parsed instanceof LibraryBookRequest ? (LibraryBookRequest) parsed : null, dataResponse.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            waiting.dismiss();
        }
    }

    private static void onReadingStartDateResponse(WaitingDialog waitingDialog, DataCallback listener, JSONObject object, ErrorResponse response) {
        try {
            if (response != null) {
                listener.onError(response);
            } else {
                // The TypeToken has Gson decode data straight into a Date, with no wrapper or
                // JsonParsers step.
                Type type = new TypeToken<DataResponse<Date>>() {}.getType();
                DataResponse dataResponse = new Gson().fromJson(object.toString(), type);
                listener.onDataResponse(dataResponse.getData(), dataResponse.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is dismissed after the try, so it also closes when decoding throws.
        waitingDialog.dismiss();
    }

    public final void rejectBookRequest(String library_id, String request_id, final DataCallback<LibraryBookRequest> listener) {
        // Example: library "5" and request "9" send DELETE to "libraries/5/book-requests/9/reject"
        // with an empty JSON body; no dialog or bar is shown.
        this.deleteJson("libraries/" + (library_id) + "/book-requests/" + (request_id) + "/reject", new JSONObject(), (object, response) -> onRejectBookRequestResponse(listener, object, response));
    }


    public final void createBookRequest(String library_id, LibraryBookRequestHttpRequestBody httpBody, final DataCallback<LibraryBookRequest> listener) {

        JSONObject postData = null;
        try {
            // The body goes through Gson and is reparsed; if that fails, postData stays null and
            // the POST is still sent.
            postData = new JSONObject(new Gson().toJson(httpBody));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WaitingDialog.ProgressHelperCompanion companion = WaitingDialog.companion;
        Context context = this.context;
        // The dialog is opened before the request and handed to the handler, which dismisses it
        // once the response is handled.
        WaitingDialog waiting = companion.show(context);
        this.postJsonWithHeaders("libraries/" + (library_id) + "/book-requests", postData, null, (object, response) -> onCreateBookRequestResponse(waiting, listener, object, response));

    }


    public final void getBookRequests(LibraryBookRequestSearchParams searchParams, PagingLinks pagingLinks, final PagingCallback<LibraryBookRequest> listener, final ProgressBar progressBar) {

        // searchParams must be non-null, because its library id builds the path, even when
        // pagingLinks is already given.
        String baseUrl =  "libraries/" + (searchParams.getLibrary_id()) + "/book-requests";
        if (pagingLinks == null) {
            PagingLinks.Companion companion = PagingLinks.Companion;
            Context context = this.context;
            // Here the params object goes to PagingLinks as it is, rather than being turned into a
            // query string as in the events repository.
            pagingLinks = companion.newInstance(context, baseUrl, searchParams);
        }

        PagingLinks finalPagingLinks = pagingLinks;

        // When there is no next page, the bar stays hidden and the listener gets onError(null).
        if (finalPagingLinks.getNext() == null) {
            listener.onError(null);
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        this.getNextPagingData(finalPagingLinks, (response, error) -> onBookRequestsPage(listener, progressBar, response, error));
    }

    public final void fetchNotIssuedBookRequest(LibraryBook book, final DataCallback<LibraryBookRequest> listener) {
        // A null book does nothing at all: no dialog, no request and no listener call.
        if (book != null) {
            // Example: a book with library id "3" and id "8" gives
            // "libraries/3/book-requests/8/my-book-request-but-not-issued".
            String url = "libraries/" + book.getLibrary_id() + "/book-requests/" + book.getId() + "/my-book-request-but-not-issued";
            WaitingDialog.ProgressHelperCompanion companion = WaitingDialog.companion;
            Context context = this.context;
            WaitingDialog waiting = companion.show(context);
            this.getJson(url, (object, response) -> onNotIssuedBookRequestResponse(waiting, listener, object, response));
        }
    }


    /*---------------------
             Reading Times :-
       --------------------*/
    public final void fetchReadingStartsAt(String id, final DataCallback<Date> listener) {
        // Example: id "42" gives "library-books/42/reading-starts-at".
        String url = "library-books/" + id + "/reading-starts-at";
        WaitingDialog.ProgressHelperCompanion companion = WaitingDialog.companion;
        Context context = this.context;
        // The dialog stays open until onReadingStartDateResponse dismisses it.
        WaitingDialog waitingDialog = companion.show(context);
        this.getJson(url, (object, response) -> onReadingStartDateResponse(waitingDialog, listener, object, response));
    }

    public final void getReadingRequests(String id, LibraryBookRequestSearchParams searchParams, PagingLinks pagingLinks, final PagingCallback<LibraryBookRequest> listener, final ProgressBar progressBar) {

        // id fills the library-books path segment; searchParams is used only when first-page links
        // must be built.
        String baseUrl =  "library-books/" + id + "/reading-requests";
        if (pagingLinks == null) {
            PagingLinks.Companion companion = PagingLinks.Companion;
            Context context = this.context;
            pagingLinks = companion.newInstance(context, baseUrl, searchParams);
        }

        PagingLinks finalPagingLinks = pagingLinks;

        // A null next link means paging is exhausted; the listener is told with onError(null) and
        // no request goes out.
        if (finalPagingLinks.getNext() == null) {
            listener.onError(null);
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The bar shown above is hidden by onReadingRequestsPage once the page arrives.
        this.getNextPagingData(finalPagingLinks, (response, error) -> onReadingRequestsPage(listener, progressBar, response, error));
    }

}
