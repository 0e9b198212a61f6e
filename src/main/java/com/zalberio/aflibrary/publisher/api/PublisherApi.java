/*
 * Client for the publishers endpoint: it lists publishers page by page, fetches one by id, and
 * creates or updates one from a Publisher serialized to JSON. Single-item calls show a
 * WaitingDialog before the request. They hand the reply to a static handler that parses the data
 * wrapper, reports to the DataCallback and then dismisses that dialog. The list call toggles an
 * optional ProgressBar instead. savePublisher picks create or update from whether the publisher
 * already has an id. Server errors, and parsing exceptions that carry a message, reach the
 * callback's onError.
 */
package com.zalberio.aflibrary.publisher.api;

import android.content.Context;
import android.widget.ProgressBar;

import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.WaitingDialog;
import com.zalberio.aflibrary.util.JsonParsers;
import com.zalberio.aflibrary.models.Publisher;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class PublisherApi extends BaseApiClient {
    public PublisherApi(@Nullable Context context) {
        super(context);
    }


    /**
     * Handles a fetch reply. A non-null ErrorResponse goes straight to onError and the body is not
     * parsed. Otherwise the JSON is unwrapped, its data is parsed, and the result goes to
     * onDataResponse as a Publisher, or as null when the parsed object is some other type.
     */
    private static void onPublisherFetched(WaitingDialog waitingDialog, DataCallback listener, org.json.JSONObject object, ErrorResponse response) {
        Intrinsics.checkNotNullParameter((WaitingDialog) waitingDialog, "$waitingDialog");
        Intrinsics.checkNotNullParameter((DataCallback) listener, "$listener");
        Publisher publisher = null;
        try {
            Unit result;
            if (response == null) {
                result = null;
            } else {
                listener.onError(response);
                result = Unit.INSTANCE;
            }
            if (result == null) {
                DataResponse<DataWrapper> dataWrapperResponse = DataWrapper.Companion.getDataWrapperResponse(object);
                Object parsed = JsonParsers.instance.fromWrapper(dataWrapperResponse.getData());
                Object parsedPublisher = (Publisher) (parsed instanceof Publisher ? parsed : null);
                String message = dataWrapperResponse.getMessage();
                listener.onDataResponse((Publisher) parsedPublisher, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception whose message is null is only printed, so the listener gets no callback
            // in that case.
            String message = e.getMessage();
            if (message != null) {
                ErrorResponse errorResponse = new ErrorResponse(message, APIStatus.ERROR, null);
                listener.onError(errorResponse);
            }
        } finally {
            // The dialog is dismissed whether the reply succeeded, failed or threw.
            waitingDialog.dismiss();
        }
    }

    /**
     * Loads a page of publishers. When pagingLinks is given, that page is fetched and search is
     * not applied, because the path only builds first-page links; otherwise links are built from
     * "publishers" or "publishers?term=...". Example: search "sci fi" gives
     * publishers?term=sci%20fi.
     */
    public final void getPublishers(@Nullable String search, @Nullable PagingLinks pagingLinks, @NotNull PagingCallback pagingCallback, @Nullable ProgressBar progressBar) {
        Intrinsics.checkNotNullParameter((PagingCallback) pagingCallback, "listener");
        if (progressBar != null) {
            // 0 is View.VISIBLE; the bar is set to 8, View.GONE, once the callback has handled the
            // response or the error.
            progressBar.setVisibility(0);
        }
        String str = "publishers";
        if (search != null) {
            // The term is appended URL-encoded.
            str = "publishers?term=" + android.net.Uri.encode(search);
        }
        PagingLinks paramsLinks = pagingLinks;
        if (paramsLinks == null) {
            paramsLinks = PagingLinks.Companion.newInstance(this.context, str);
        }
        getNextPagingData(paramsLinks, (response, errorResponse) -> {

                    Intrinsics.checkNotNullParameter((PagingCallback) pagingCallback, "$listener");
                    // A transport or server error skips parsing; the bar is hidden before
                    // returning because the shared hide below is not reached.
                    if (errorResponse != null) {
                        pagingCallback.onError(errorResponse);
                        if (progressBar != null) {
                            progressBar.setVisibility(8);
                        }
                        return;
                    }
                    try {
                        // fromWrappers returns the parsed items, which are handed on with the next
                        // links and the page meta; passing those links back into this method
                        // fetches the following page.
                        ArrayList<Object> list = JsonParsers.instance.fromWrappers(response.getData());
                        ArrayList<Object> eventList = !(list instanceof ArrayList) ? null : list;
                        PagingLinks links = response.getLinks();
                        pagingCallback.onDataPagingResponse(eventList, links, response.getMeta());
                    } catch (Exception e) {
                        e.printStackTrace();
                        String message = e.getMessage();
                        if (message != null) {
                            ErrorResponse errorResponse1 = new ErrorResponse(message, APIStatus.ERROR, null);
                            pagingCallback.onError(errorResponse1);
                        }
                    }

                    if (progressBar != null) {
                        progressBar.setVisibility(8);
                    }

                });
    }

    /**
     * Serializes the publisher with Gson, re-reads it as a JSONObject and POSTs it to publishers,
     * with a WaitingDialog shown until onPublisherCreated runs. If the Gson output cannot be
     * parsed, the body is null and the request is still sent.
     */
    public final void createPublisher(@NotNull Publisher publisher, @NotNull DataCallback<Publisher> create) {
        org.json.JSONObject object;
        Intrinsics.checkNotNullParameter((Publisher) publisher, "publisher");
        Intrinsics.checkNotNullParameter(create, "listener");
        try {
            object = new org.json.JSONObject(new com.google.gson.Gson().toJson(publisher));
        } catch (JSONException e) {
            e.printStackTrace();

            object = null;
        }
        WaitingDialog.ProgressHelperCompanion progressHelperCompanion = WaitingDialog.companion;
        Context context = this.context;
        // WaitingDialog needs a context, so a client built with a null context throws here instead
        // of showing the dialog.
        Intrinsics.checkNotNullExpressionValue(context, "context");
        WaitingDialog waitingDialog = progressHelperCompanion.show(context);

        postJsonWithHeaders("publishers", object, null, (text, err) -> {
            onPublisherCreated(waitingDialog, create, text, err);
        });
    }

    /**
     * Example: a publisher whose id is null goes to createPublisher (POST publishers), and one
     * with id 7 goes to updatePublisher (PUT publishers/7). The same listener receives the result
     * either way.
     */
    public final void savePublisher(@NotNull Publisher saveEvent, @NotNull DataCallback<Publisher> listener) {
        Intrinsics.checkNotNullParameter((Publisher) saveEvent, "publisher");
        Intrinsics.checkNotNullParameter(listener, "listener");
        if (saveEvent.getId() == null) {
            createPublisher(saveEvent, listener);
        } else {
            updatePublisher(saveEvent, listener);
        }
    }

    /**
     * Applies the same parse-and-report steps as onPublisherFetched to the create reply; the
     * dialog is dismissed after the try block, once the callback has run or the exception has been
     * handled.
     */
    private static void onPublisherCreated(WaitingDialog waitingDialog, DataCallback<Publisher> listener, org.json.JSONObject object, ErrorResponse response) {
        Intrinsics.checkNotNullParameter((WaitingDialog) waitingDialog, "$waitingDialog");
        Intrinsics.checkNotNullParameter(listener, "$listener");
        Publisher publisher = null;
        try {
            Unit result;
            if (response == null) {
                result = null;
            } else {
                listener.onError(response);
                result = Unit.INSTANCE;
            }
            if (result == null) {
                DataResponse<DataWrapper> dataWrapperResponse = DataWrapper.Companion.getDataWrapperResponse(object);

                Object parsed = JsonParsers.instance.fromWrapper(dataWrapperResponse.getData());
                Object parsedPublisher = (Publisher) (parsed instanceof Publisher ? parsed : null);
                String message = dataWrapperResponse.getMessage();
                listener.onDataResponse((Publisher) parsedPublisher, message);
            }
        } catch (Exception e) {
            String message = e.getMessage();
            if (message != null) {
                ErrorResponse errorResponse = new ErrorResponse(message, APIStatus.ERROR, null);
                listener.onError(errorResponse);
            }
            e.printStackTrace();
        }
        waitingDialog.dismiss();
    }

    /**
     * Sends the serialized publisher with PUT to publishers/<id>; Intrinsics.stringPlus
     * concatenates, so id 12 gives publishers/12. A failed JSON conversion leaves the body null,
     * as in createPublisher.
     */
    public final void updatePublisher(@NotNull Publisher saveEvent, @NotNull DataCallback<Publisher> listener) {
        org.json.JSONObject object;
        Intrinsics.checkNotNullParameter((Publisher) saveEvent, "publisher");
        Intrinsics.checkNotNullParameter((DataCallback) listener, "listener");
        try {
            object = new org.json.JSONObject(new com.google.gson.Gson().toJson(saveEvent));
        } catch (JSONException e) {
            e.printStackTrace();

            object = null;
        }
        WaitingDialog.ProgressHelperCompanion progressHelperCompanion = WaitingDialog.companion;
        Context context = this.context;
        Intrinsics.checkNotNullExpressionValue(context, "context");
        WaitingDialog waitingDialog = progressHelperCompanion.show(context);


        putJson(Intrinsics.stringPlus("publishers/", saveEvent.getId()), object, (text, err) -> {
            onPublisherUpdated(waitingDialog, listener, text, err);
        });
    }

    /**
     * Parses the update reply the same way as the create reply, then dismisses the dialog.
     */
    private static void onPublisherUpdated(WaitingDialog waitingDialog, DataCallback<Publisher> listener, org.json.JSONObject object, ErrorResponse response) {
        Intrinsics.checkNotNullParameter(waitingDialog, "$waitingDialog");
        Intrinsics.checkNotNullParameter(listener, "$listener");
        Publisher publisher = null;
        try {
            Unit result;
            if (response == null) {
                result = null;
            } else {
                listener.onError(response);
                result = Unit.INSTANCE;
            }
            if (result == null) {
                DataResponse<DataWrapper> dataWrapperResponse = DataWrapper.Companion.getDataWrapperResponse(object);

                Object parsed = JsonParsers.instance.fromWrapper(dataWrapperResponse.getData());
                Object parsedPublisher = (Publisher) (parsed instanceof Publisher ? parsed : null);
                String message = dataWrapperResponse.getMessage();
                listener.onDataResponse((Publisher) parsedPublisher, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String message = e.getMessage();
            if (message != null) {
                ErrorResponse errorResponse = new ErrorResponse(message, APIStatus.ERROR, null);
                listener.onError(errorResponse);
            }
        }
        waitingDialog.dismiss();
    }

    /**
     * Refetches a publisher by id with GET publishers/<id>. For a null publisher nothing happens:
     * no dialog appears and the listener is never called.
     */
    public final void loadPublisher(@Nullable Publisher publisher, @NotNull DataCallback<Publisher> listener) {

        Intrinsics.checkNotNullParameter((DataCallback) listener, "listener");
        if (publisher != null) {
            String path = Intrinsics.stringPlus("publishers/", publisher.getId());
            WaitingDialog.ProgressHelperCompanion progressHelperCompanion = WaitingDialog.companion;
            Context context = this.context;
            Intrinsics.checkNotNullExpressionValue(context, "context");
            WaitingDialog waitingDialog = progressHelperCompanion.show(context);

            getJson(path, (object, response) ->
                    onPublisherFetched(waitingDialog, listener, object, response));
        }
    }
}
