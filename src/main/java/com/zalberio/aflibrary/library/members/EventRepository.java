/*
 * Fetches a library's events page by page. getEvents builds the events path and hands it to
 * loadPage. loadPage turns the search parameters into a query string only when no paging links are
 * given, and stops with onError(null) when there is no next link. Otherwise it shows the progress
 * bar and asks the base client for the next page. onEventsPage parses the wrapped items, gives
 * them to the listener with the links and meta, and then hides the bar.
 */
package com.zalberio.aflibrary.library.members;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingResponse;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.afcommonlibrary.extensions.JsonExtensionsKt;
import com.zalberio.aflibrary.event.models.Event;
import com.zalberio.aflibrary.event.models.EventSearchParams;
import com.zalberio.aflibrary.util.JsonParsers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventRepository extends BaseApiClient {
    public EventRepository(Context context) {
        super(context);
    }

    /**
     * An error or a parsing failure is passed to the listener's onError. The bar is hidden after the try, so it also goes away when
     * parsing throws.
     */
    private static void onEventsPage(PagingCallback listener, ProgressBar progressBar, PagingResponse response, ErrorResponse error) {
        try {
            // A null response with no error counts as a failure too, so onError can receive null
            // here.
            if (error != null || response == null) {
                listener.onError(error);
            } else {
                ArrayList items = JsonParsers.instance.fromWrappers(response.getData());
                listener.onDataPagingResponse(items, response.getLinks(), response.getMeta());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception has no ErrorResponse form, so the listener is told of the failure with
            // null.
            listener.onError(null);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Example: library_id "12" gives the base path "libraries/12/events".
     */
    public final void getEvents(String library_id, EventSearchParams searchParams, PagingLinks pagingLinks, final PagingCallback<Event> listener, final ProgressBar progressBar) {
        loadPage("libraries/" + library_id + "/events", searchParams, pagingLinks, listener, progressBar);
    }

    public final void loadPage(String baseUrl, EventSearchParams searchParams, PagingLinks pagingLinks, final PagingCallback<Event> listener, final ProgressBar progressBar) {

        JSONObject query = null;
        try {
            // Gson serialises the parameters, and the result is reparsed into a JSONObject for the
            // query string; a parse failure only prints and leaves query null.
            query = new JSONObject(new Gson().toJson(searchParams));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Links passed in, such as those a listener received, skip URL building and go straight to
        // their next page.
        if (pagingLinks == null) {
            PagingLinks.Companion companion = PagingLinks.Companion;
            Context context = this.context;
            pagingLinks = companion.newInstance(context, baseUrl + "?" + (query == null ? null : JsonExtensionsKt.toQueryString(query)));
        }

        PagingLinks finalPagingLinks = pagingLinks;

        // With no next link, no request is made and the bar is never shown, so the listener only
        // gets onError(null).
        if (finalPagingLinks.getNext() == null) {
            listener.onError(null);
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        this.getNextPagingData(finalPagingLinks, (response, error) -> onEventsPage(listener, progressBar, response, error));
    }

}
