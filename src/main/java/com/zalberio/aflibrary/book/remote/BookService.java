/*
 * Talks to the book endpoints of the API to create or update a book, fetch one by id, and page
 * through search results. saveBook and searchBooks first turn their input into a JSONObject via
 * Gson. Each request shows a progress indicator, sends the request through the inherited
 * BaseApiClient helpers and, in the callback, turns the response wrapper or wrappers into models
 * with JsonParsers before calling the listener. The indicator is closed inside each callback, so
 * it stays up until the server answers or the request fails.
 */
package com.zalberio.aflibrary.book.remote;

import android.content.Context;
import android.widget.ProgressBar;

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
import com.zalberio.afcommonlibrary.extensions.JsonExtensionsKt;
import com.zalberio.aflibrary.book.models.BookExtKt;
import com.zalberio.aflibrary.book.models.BookJsonModel;
import com.zalberio.aflibrary.models.Book;
import com.zalberio.aflibrary.util.JsonParsers;
import com.zalberio.aflibrary.search.models.BookSearchParams;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class BookService extends BaseApiClient {

    public BookService(Context context) {
        super(context);
    }


    /**
     * Chooses the request by id: a book without an id is posted as new, and one with an id is sent
     * as an update to books/{id}. The Unit variable is null only when the id is null, so exactly
     * one of the two methods runs.
     */
    public final void saveBook(Book book, DataCallback<Book> listener) {
        Intrinsics.checkNotNullParameter(book, "book");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Unit unit = null;
        if (book.getId() == null) {
            unit = null;
        } else {
            sendBookUpdate(book, listener);
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            createBook(book, listener);
        }
    }
    /**
     *  Sends the book to the server as an update of an existing book
     */
    private void sendBookUpdate(Book book, DataCallback<Book> listener) {
        // The book is reduced to its JSON model, written by Gson and re-read as a JSONObject; if
        // that parse throws, params stays null and the request is still sent.
        BookJsonModel model = BookExtKt.getJsonModel(book);
        JSONObject params = null;
        try {
            Gson gson = new Gson();
            String ss = gson.toJson(model);
            params = new JSONObject(ss);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // show progress
        // send request to update book
        WaitingDialog.ProgressHelperCompanion companion = WaitingDialog.companion;
        Context ctx = context;
        Intrinsics.checkNotNullExpressionValue(ctx, "context");

        // The dialog is shown before the request and dismissed at the end of the callback, after
        // the try/catch, so it closes on both success and error.
        WaitingDialog waitingDialog = companion.show(ctx);
        String path = Intrinsics.stringPlus("books/", book.getId());
        putJson(path, params, (jsonObject, errorResponse) -> {
            try {
                if (errorResponse != null) {
                    listener.onError(errorResponse);
                } else {

                    // The anonymous TypeToken subclass keeps the generic type
                    // DataResponse<DataWrapper>, which Gson needs to parse data as a DataWrapper
                    // rather than a plain map.
                    Type listType = new TypeToken<DataResponse<DataWrapper>>() {}.getType();
                    DataResponse<DataWrapper> response = (new Gson()).fromJson(jsonObject.toString(), listType);


                    Object data = JsonParsers.instance.fromWrapper(response == null ? null : (DataWrapper)response.getData());
                    // Any result that is not a Book reaches the listener as null, together with
                    // the server message.
                    listener.onDataResponse(data instanceof Book ? (Book) data : null, response.getMessage());
                }
            }catch (Exception ex) {
                ex.printStackTrace();
                // An exception without a message is only logged, so the listener gets no call in
                // that case.
                if(ex.getMessage() != null)  {
                    String message = ex.getMessage();
                    Intrinsics.checkNotNull(message);
                    listener.onError(new ErrorResponse(message, APIStatus.ERROR, null));
                }
            }
            waitingDialog.dismiss();
        });
    }
    /**
     * Sends the book to the server as a new book
     */
    private void createBook(Book book, DataCallback<Book> listener) {
        BookJsonModel model = BookExtKt.getJsonModel(book);
        JSONObject params = null;
        try {
            Gson gson = new Gson();
            String ss = gson.toJson(model);
            params = new JSONObject(ss);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WaitingDialog.ProgressHelperCompanion companion = WaitingDialog.companion;
        Context ctx = context;
        Intrinsics.checkNotNullExpressionValue(ctx, "context");

        WaitingDialog waitingDialog = companion.show(ctx);
        // Same flow as sendBookUpdate, but a POST to books with no extra headers; the Book parsed
        // from the response data is passed on.
        postJsonWithHeaders("books",  params, null, (JSONObject jsonObject, ErrorResponse errorResponse) -> {
                try {
                    if (errorResponse != null) {
                        listener.onError(errorResponse);
                    } else {

                        Type listType = new TypeToken<DataResponse<DataWrapper>>() {}.getType();
                        DataResponse<DataWrapper> response = (new Gson()).fromJson(jsonObject.toString(), listType);

                        Object data = JsonParsers.instance.fromWrapper(response == null ? null : (DataWrapper)response.getData());
                        listener.onDataResponse(data instanceof Book ? (Book) data : null, response.getMessage());
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                    if(ex.getMessage() != null)  {
                        String message = ex.getMessage();
                        Intrinsics.checkNotNull(message);
                        listener.onError(new ErrorResponse(message, APIStatus.ERROR, null));
                    }
                }
                waitingDialog.dismiss();
        });
     }

    @Override
    public boolean equals(Object other) {
        // Equality depends only on the class, so any two BookService instances are equal, and
        // hashCode returns the class hash to stay consistent with that.
        if (this == other) return true;
        Class<?> that = other == null ? null : other.getClass();
        return Intrinsics.areEqual(BookService.class, that);
    }

    @Override
    public int hashCode() {
        return BookService.class.hashCode();
    }

    /**
     * pagingLinks is null for the first page and the previous response's links for later pages;
     * progressBar is optional, and without it a WaitingDialog is shown instead.
     */
    public final void searchBooks(BookSearchParams searchParams, PagingLinks pagingLinks, PagingCallback<Book> listener, ProgressBar progressBar) {
        Intrinsics.checkNotNullParameter(searchParams, "searchParams");
        Intrinsics.checkNotNullParameter(listener, "listener");

        JSONObject queryParams = null;

        try {
            Gson gson = new Gson();
            String ss = gson.toJson(searchParams);
            queryParams = new JSONObject(ss);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        PagingLinks links = pagingLinks;
        if (links == null) {
            PagingLinks.Companion companion = PagingLinks.Companion;
            Context ctx = context;
            Intrinsics.checkNotNullExpressionValue(ctx, "context");

            // The search params, serialized by Gson, become the query string of the first request
            // to books.
            links = companion.newInstance(ctx,   "books?" + (queryParams == null ? null : JsonExtensionsKt.toQueryString( queryParams)));
        }
        // With no next link there is nothing more to load: the listener gets onError(null) and no
        // indicator is shown.
        if (links.getNext() == null) {
            listener.onError(null);
            return;
        }
        // Ref.ObjectRef holds the dialog so the callback can read a value assigned after the lambda is
        // built.
        Ref.ObjectRef wait = new Ref.ObjectRef();
        // unit stays null only when no progress bar was passed, which selects the dialog instead.
        Unit unit = null;
        if (progressBar != null) {
            progressBar.setVisibility(0); // visible

            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            WaitingDialog.ProgressHelperCompanion companion = WaitingDialog.companion;
            Context ctx = context;
            Intrinsics.checkNotNullExpressionValue(ctx, "context");

            wait.element = companion.show(ctx);

        }
        // Requests the page that links points to as next, so passing a response's links back in
        // continues the paging.
        getNextPagingData(links,  (PagingResponse<DataWrapper> paging, ErrorResponse errorResponse) -> {
            try {
                if (errorResponse != null) {
                    listener.onError(errorResponse);
                    return;
                }

                ArrayList<?> res = JsonParsers.instance.fromWrappers(paging == null ? null : paging.getData());
                // A null paging without an error makes this throw; the exception is only logged, so
                // the listener is not called in that case.
                listener.onDataPagingResponse(res instanceof ArrayList ? (ArrayList<Book>) res : null, paging.getLinks(), paging.getMeta());
            }catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The finally block hides whichever indicator was shown, on success, error or
                // exception; 8 is View.GONE.
                if (progressBar != null) {
                    progressBar.setVisibility(8);
                }
                if (progressBar == null) {
                    WaitingDialog waitingDialog = (WaitingDialog) wait.element;
                    if (waitingDialog != null) {
                        waitingDialog.dismiss();
                    }
                }


            }
        });
     }


    /**
     * Loads one book with GET books/{id} behind a dialog that the finally block closes even when
     * parsing throws.
     */
    public final void fetchBook(String id, DataCallback<Book> listener) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(listener, "listener");
        String path = Intrinsics.stringPlus("books/", id);

        WaitingDialog.ProgressHelperCompanion companion = WaitingDialog.companion;
        Context ctx = context;
        Intrinsics.checkNotNullExpressionValue(ctx, "context");

        WaitingDialog waiting = companion.show(ctx);
        getJson(path, (jsonObject, errorResponse) -> {
             try {
                if (errorResponse != null) {
                    listener.onError(errorResponse);
                } else {
                    Type listType = new TypeToken<DataResponse<DataWrapper>>() {}.getType();
                    DataResponse<DataWrapper> response = (new Gson()).fromJson(jsonObject.toString(), listType);

                    Object data = JsonParsers.instance.fromWrapper(response == null ? null : (DataWrapper)response.getData());

                    listener.onDataResponse(data instanceof Book ? (Book) data : null, response.getMessage());
                }
            } catch (Exception ex) {
                // Here exceptions are only logged; unlike the save methods, no error reaches the
                // listener.
                ex.printStackTrace();
            } finally {
                 waiting.dismiss();
             }
        } );
    }
}
