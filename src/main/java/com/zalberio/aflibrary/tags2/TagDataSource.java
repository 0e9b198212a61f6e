/*
 * Talks to the tags API on top of BaseApiClient, covering one save call and a paged list call.
 * saveTag turns the Tag into JSON with Gson, shows a waiting dialog and posts it to "tags".
 * handleTagResponse then passes either the error or the parsed Tag to the caller and dismisses the
 * dialog. loadTags builds the endpoint, with an optional encoded search term, and starts from
 * fresh PagingLinks when none are given. It then fetches the next page, and handlePagingResponse
 * hands the parsed items, links and meta to the caller before hiding the optional progress bar.
 */
package com.zalberio.aflibrary.tags2;

import android.content.Context;
import android.net.Uri;
import android.view.View;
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
import com.zalberio.afcommonlibrary.util.WaitingDialog;
import com.zalberio.aflibrary.models.Tag;
import com.zalberio.aflibrary.util.JsonParsers;

import com.google.gson.Gson;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class TagDataSource extends BaseApiClient {

    public TagDataSource(Context context) {
        super(context);
    }

    public final void saveTag(Tag tag, final DataCallback<Tag> listener) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(listener, "listener");
        JSONObject jsonObject = null;

        // If Gson's output cannot be parsed into a JSONObject, the exception is only printed and
        // jsonObject stays null for the post below.
        try {
            jsonObject = new JSONObject(new Gson().toJson(tag));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WaitingDialog.ProgressHelperCompanion companion = WaitingDialog.companion;
        Context context = this.context;
        Intrinsics.checkNotNullExpressionValue(context, "context");
        // The dialog is shown before the request and is dismissed only in handleTagResponse.
        final WaitingDialog waitingDialog = companion.show(context);
        postJsonWithHeaders("tags", jsonObject, null, (obj, errorResponse) -> handleTagResponse(waitingDialog, listener, obj, errorResponse));
    }

    private static final void handleTagResponse(final WaitingDialog waitingDialog, final DataCallback listener, final JSONObject obj, final ErrorResponse errorResponse) {
        Intrinsics.checkNotNullParameter(waitingDialog, "$waitingDialog");
        Intrinsics.checkNotNullParameter(listener, "$listener");
        try {
            // An error response is reported as is; otherwise the saved tag is parsed from the body
            Unit unit = null;
            if (errorResponse != null) {
                listener.onError(errorResponse);
                unit = Unit.INSTANCE;
            }
            if (unit == null) {
                final DataResponse<DataWrapper> dataResponse = DataWrapper.Companion.getDataWrapperResponse(obj);
                final Object item = JsonParsers.instance.fromWrapper(dataResponse.getData());
                // An item that is not a Tag is passed on as null, still together with the server
                // message.
                listener.onDataResponse(item instanceof Tag ? (Tag) item : null, dataResponse.getMessage());
            }
        } catch (final Exception exception) {
            exception.printStackTrace();
            if (exception.getMessage() != null) {
                final String message = exception.getMessage();
                Intrinsics.checkNotNull(message);
                listener.onError(new ErrorResponse(message, APIStatus.ERROR, null));
            }
        }
        // Placed after the try and catch, so the dialog closes on success, on an error response
        // and on a caught exception alike.
        waitingDialog.dismiss();
    }

    public final void loadTags(final String searchText, PagingLinks pagingLinks, final PagingCallback<Tag> listener, final ProgressBar progress) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        String endPoint = "tags";
        if (searchText != null) {
            // Uri.encode escapes the term, so "red cell" becomes "tags?term=red%20cell".
            endPoint = "tags?term=" + Uri.encode(searchText);
        }
        // Null links mean a first page built from endPoint; links passed back from an earlier
        // response continue that listing.
        if (pagingLinks == null) {
            PagingLinks.Companion companion = PagingLinks.Companion;
            Context context = this.context;
            Intrinsics.checkNotNullExpressionValue(context, "context");
            pagingLinks = companion.newInstance(context, endPoint);
        }
        getNextPagingData(pagingLinks, (pagingResponse, errorResponse) -> handlePagingResponse(listener, progress, pagingResponse, errorResponse));
    }

    private static final void handlePagingResponse(final PagingCallback listener, final ProgressBar progress, final PagingResponse pagingResponse, final ErrorResponse errorResponse) {
        Intrinsics.checkNotNullParameter(listener, "$listener");
        try {
            if (errorResponse != null) {
                listener.onError(errorResponse);
            } else {
            final ArrayList<Object> list = JsonParsers.instance.fromWrappers(pagingResponse.getData());
            // The links and meta are handed back so that the caller can pass them into the next
            // loadTags call.
            listener.onDataPagingResponse(list instanceof ArrayList ? list : null, pagingResponse.getLinks(), pagingResponse.getMeta());
            }
        } catch (final Exception exception) {
            exception.printStackTrace();
            if (exception.getMessage() != null) {
                final String message = exception.getMessage();
                Intrinsics.checkNotNull(message);
                listener.onError(new ErrorResponse(message, APIStatus.ERROR, null));
            }
        }
        // Hidden after either outcome, mirroring the show at the start of loadTags.
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }
}
