/*
 * Wraps one library's book endpoints on a BaseApiClient: loading a single book by id or code,
 * paged lists of books, trashed books and missing book codes, and creating, updating, deleting and
 * restoring a book. Each public method builds a path from library and book ids and usually shows a
 * WaitingDialog or a given ProgressBar. It then sends the request through an inherited helper, and
 * in the asynchronous callback gives the listener either the server's error or the parsed result
 * before hiding the indicator. The paged methods continue from a given PagingLinks or build the
 * first-page link themselves. Book JSON is turned into LibraryBook objects by JsonParsers.
 */
package com.zalberio.aflibrary.library.members;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.extensions.JsonExtensionsKt;
import com.zalberio.afcommonlibrary.extensions.NullChecksKt;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.afcommonlibrary.util.WaitingDialog;
import com.zalberio.aflibrary.library.models.AccessCodeSearchParams;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.models.LibraryBook;
import com.zalberio.aflibrary.util.JsonParsers;
import com.zalberio.aflibrary.search.models.BookSearchParams;

import kotlin.Unit;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests and the dialogs shown here both use the context inherited from BaseApiClient, so it
 * must be one that can show a dialog when no ProgressBar is passed.
 */
public final class LibraryBookRepository extends BaseApiClient {
    public LibraryBookRepository(Context context) {
        super(context);
    }

    // Loads a book by id, or by code when no id is given. Shows the progress bar if one is given, otherwise a waiting dialog.
    private void loadBook(String libraryId, String bookId, String bookCode, DataCallback<LibraryBook> listener, ProgressBar progressBar) {
        // handled is only a marker: it is set when the id path is chosen, and null sends control
        // to the code path, e.g. libraryId "7", bookId null, bookCode "X1" gives
        // "/libraries/7/books/X1/show".
        Unit handled;
        String path = "";
        if (bookId != null) {
            path = "/libraries/" + libraryId + "/books/" + bookId;
            handled = Unit.INSTANCE;
        } else {
            handled = null;
        }
        if (handled == null) {
            path = "/libraries/" + libraryId + "/books/" + bookCode + "/show";
        }
        WaitingDialog waiting = null;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            waiting = WaitingDialog.companion.show(context);
        }
        // A final copy is needed so the lambda can capture the dialog, which exists only when
        // progressBar was null.
        final WaitingDialog wait = waiting;
        getData(path, (response, errorResponse) -> {
            try {
                Unit handledError = null;
                // An error response goes to the listener and skips parsing, so the listener gets
                // exactly one of onError or onDataResponse from this branch.
                if (errorResponse != null) {
                    listener.onError(errorResponse);
                    handledError = Unit.INSTANCE;
                }
                if (handledError == null) {
                    // The data is cast to DataWrapper before parsing; if parsing yields something
                    // other than a LibraryBook, the listener receives null with the server
                    // message.
                    Object book = JsonParsers.instance.fromWrapper((DataWrapper) response.getData());
                    listener.onDataResponse(book instanceof LibraryBook ? (LibraryBook) book : null, response.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions without a message produce no callback at all, so the listener may
                // never hear back in that case.
                if (e.getMessage() != null) {
                    listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR, null));
                }
            } finally {
                // Because this runs in finally, the indicator is hidden even when the listener
                // itself throws; the first lambda handles the dialog case, the second the
                // progress-bar case.
                NullChecksKt.runIfNullElse(progressBar, () -> {
                    if (wait != null) {
                        wait.dismiss();
                    }
                    return Unit.INSTANCE;
                }, () -> {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    return Unit.INSTANCE;
                });
            }
        });
    }

    public final void getMissingBookCodes(Library library, AccessCodeSearchParams searchParams, PagingLinks pagingLinks, PagingCallback<String> listener) {
        // Unlike loadBook, these paths carry no leading slash.
        String path = "libraries/" + library.getId() + "/books" + "/missing-book-codes";

        PagingLinks links;
        JSONObject queryParams;
        try {
            // The search parameters go through Gson into a JSONObject so they can be turned into a
            // query string for the first page.
            queryParams = new JSONObject(new Gson().toJson(searchParams));
        } catch (JSONException e) {
            e.printStackTrace();
            queryParams = null;
        }
        // A passed PagingLinks continues an earlier listing; the search parameters are then not
        // used again, since the links already hold the query.
        if (pagingLinks != null) {
            links = pagingLinks;
        } else {
            PagingLinks.Companion companion = PagingLinks.Companion;

            links = companion.newInstance(context, path + "?" + (queryParams == null ? null : JsonExtensionsKt.toQueryString(queryParams)));
        }
        // No next link means there is nothing left to load; the listener gets onError(null) and no
        // request is made, so callers must accept a null error.
        if (links.getNext() == null) {
            listener.onError(null);
            return;
        }
        // The dialog is shown only after the early return, so no dialog is left open when paging
        // has ended.
        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);

        getNextPage(links, (response, errorResponse) -> {
            try {
                Unit handled = null;
                if (errorResponse != null) {
                    listener.onError(errorResponse);
                    handled = Unit.INSTANCE;
                }
                if (handled == null) {
                    // The response is read as a paging response of plain strings, and its data,
                    // links and meta are all passed on.
                    PagingResponse<String> pagingResponse = DataWrapper.Companion.getStringPagingResponse(response);
                    listener.onDataPagingResponse(pagingResponse.getData(), pagingResponse.getLinks(), pagingResponse.getMeta());
                }
            } catch (Exception e) {
                // Parsing failures are only printed here, so the listener gets no callback, but
                // the finally block still closes the dialog.
                e.printStackTrace();
            } finally {
                waitingDialog.dismiss();
            }
        });
    }

    /**
     * Always starts at the first page; there is no links parameter, so each call reloads from the
     * start.
     */
    public final void getTrashedBooks(Library library, PagingCallback<LibraryBook> listener) {
        String path = "libraries/" + library.getId() + "/books" + "/trashed-books";
        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);

        // getNextPagingData hands back a response that already exposes data and links, unlike the
        // raw getNextPage used for book codes.
        getNextPagingData(PagingLinks.Companion.newInstance(context, path), (response, errorResponse) -> {
            try {
                Unit handled = null;
                if (errorResponse != null) {
                    listener.onError(errorResponse);
                    handled = Unit.INSTANCE;
                }
                if (handled == null) {
                    ArrayList books = JsonParsers.instance.fromWrappers(response.getData());
                    // Meta is passed as null here, unlike getBooks, which passes the response meta
                    // on.
                    listener.onDataPagingResponse(books instanceof ArrayList ? books : null, response.getLinks(), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The dialog is closed after the try block rather than in finally; since exceptions
            // are caught, it still closes when parsing fails.
            waitingDialog.dismiss();
        });
    }

    public final void restoreBook(LibraryBook book, DataCallback<String> listener) {
        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);
        // Restoring is sent through deleteJson to the book's "/restore" endpoint with no body.
        String endpoint = "libraries/" + (book == null ? null : book.getLibrary_id()) + "/books/" + (book == null ? null : book.getId()) + "/restore";

        deleteJson(endpoint, null, (jsonObject, errorResponse) -> {
            try {
                Unit handled = null;
                if (errorResponse != null) {
                    listener.onError(errorResponse);
                    handled = Unit.INSTANCE;
                }
                if (handled == null) {
                    // The reply is read as a string data response, and its data and message go
                    // straight to the listener.
                    DataResponse<String> dataResponse = DataWrapper.Companion.getStringDataResponse(jsonObject);
                    listener.onDataResponse(dataResponse.getData(), dataResponse.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            waitingDialog.dismiss();
        });
    }

    public final void getBooks(Library library, BookSearchParams searchParams, PagingLinks pagingLinks, PagingCallback<LibraryBook> listener, ProgressBar progressBar) {
        // A null library still yields a path, with the literal text "null" in place of the id.
        String path = "libraries/" + (library == null ? null : library.getId()) + "/books";

        PagingLinks links;
        if (pagingLinks != null) {
            links = pagingLinks;
        } else {
            // Search parameters are used only when building the first-page link.
            links = PagingLinks.Companion.newInstance(context, path, searchParams);
        }
        // Same end-of-paging rule as getMissingBookCodes: onError(null) and no request.
        if (links.getNext() == null) {
            listener.onError(null);
            return;
        }
        // This listing shows no WaitingDialog; without a ProgressBar there is no visible indicator
        // at all.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        getNextPagingData(links, (response, errorResponse) -> {
            try {
                // As in the other calls, errorResponse is checked first and passed on; whatever
                // parsing throws is only printed.
                Unit handled = null;
                if (errorResponse != null) {
                    listener.onError(errorResponse);
                    handled = Unit.INSTANCE;
                }
                if (handled == null) {
                    ArrayList books = JsonParsers.instance.fromWrappers(response.getData());
                    listener.onDataPagingResponse(!(books instanceof ArrayList) ? null : books, response.getLinks(), response.getMeta());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The bar is hidden whether the callback succeeded, failed or threw during parsing.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public final void deleteBook(LibraryBook book, DataCallback<String> listener) {
        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);

        // The delete endpoint is the plain book path, the same one updateBook targets with a PUT.
        String endpoint = "libraries/" + (book == null ? null : book.getLibrary_id()) + "/books/" + (book == null ? null : book.getId());

        deleteJson(endpoint, null, (jsonObject, errorResponse) -> {
            try {
                Unit handled = null;
                if (errorResponse != null) {
                    listener.onError(errorResponse);
                    handled = Unit.INSTANCE;
                }
                if (handled == null) {
                    // As in restoreBook, only the string data and message of the reply are passed
                    // on.
                    DataResponse<String> dataResponse = DataWrapper.Companion.getStringDataResponse(jsonObject);
                    listener.onDataResponse(dataResponse.getData(), dataResponse.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            waitingDialog.dismiss();
        });
    }

    public final void updateBook(String libraryId, LibraryBook libraryBook, DataCallback<LibraryBook> listener) {
        JSONObject body;

        try {
            // The whole LibraryBook is serialized by Gson as the PUT body; if the JSON cannot be
            // rebuilt, the body is null and the request is still sent.
            body = new JSONObject(new Gson().toJson(libraryBook));
        } catch (JSONException e) {
            e.printStackTrace();
            body = null;
        }
        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);

        putJson("libraries/" + libraryId + "/books/" + libraryBook.getId(), body, (jsonObject, errorResponse) -> {
            try {
                Unit handled = null;
                if (errorResponse != null) {
                    listener.onError(errorResponse);
                    handled = Unit.INSTANCE;
                }
                if (handled == null) {
                    // The reply is unwrapped to a DataWrapper first and then parsed, so the
                    // listener receives the book as the server returned it.
                    DataResponse<DataWrapper> dataResponse = DataWrapper.Companion.getDataWrapperResponse(jsonObject);
                    Object book = JsonParsers.instance.fromWrapper(dataResponse.getData());
                    listener.onDataResponse(book instanceof LibraryBook ? (LibraryBook) book : null, dataResponse.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Unlike the delete and restore calls, parsing failures that carry a message reach
                // the listener as an ErrorResponse with APIStatus.ERROR.
                if (e.getMessage() != null) {
                    listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR, null));
                }
            }
            waitingDialog.dismiss();
        });
    }

    public final void createBook(String libraryId, LibraryBook libraryBook, DataCallback<LibraryBook> listener) {
        JSONObject body;
        try {
            // Built the same way as the update body, so the two methods send the same JSON shape.
            body = new JSONObject(new Gson().toJson(libraryBook));
        } catch (JSONException e) {
            e.printStackTrace();
            body = null;
        }

        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);

        // Posted to the library's book collection with no extra headers; the created book is
        // parsed from the reply as in updateBook.
        postJsonWithHeaders("libraries/" + libraryId + "/books", body, null, (jsonObject, errorResponse) -> {
            try {
                Unit handled = null;
                if (errorResponse != null) {
                    listener.onError(errorResponse);
                    handled = Unit.INSTANCE;
                }
                if (handled == null) {
                    DataResponse<DataWrapper> dataResponse = DataWrapper.Companion.getDataWrapperResponse(jsonObject);
                    Object book = JsonParsers.instance.fromWrapper(dataResponse.getData());
                    listener.onDataResponse(book instanceof LibraryBook ? (LibraryBook) book : null, dataResponse.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();

                if (e.getMessage() != null) {
                    listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR, null));
                }
            }
            waitingDialog.dismiss();
        });
    }

    /**
     * A null code returns at once without calling the listener or showing any indicator.
     */
    public final void getBookByCode(String libraryId, String bookCode, final DataCallback<LibraryBook> listener, ProgressBar progressBar) {
        if (bookCode != null) {
            loadBook(libraryId, null, bookCode, listener, progressBar);
        }
    }

    /**
     * A null id returns at once without calling the listener, so loadBook always receives a
     * non-null id from here.
     */
    public final void getBookById(String libraryId, String bookId, DataCallback<LibraryBook> listener, ProgressBar progressBar) {
        if (bookId != null) {
            loadBook(libraryId, bookId, null, listener, progressBar);
        }
    }
}
