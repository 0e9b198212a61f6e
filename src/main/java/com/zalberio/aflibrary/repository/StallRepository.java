/*
 * Talks to the stall endpoints through BaseApiClient's getNextPagingData, getJson, getData and
 * putJson helpers and turns their answers into Stall objects for callbacks. Each public call
 * starts a request and returns; its lambda later routes either the server error or the parsed data
 * to the listener, and an exception with a message while handling the answer becomes an
 * ErrorResponse with APIStatus.ERROR. Paged search and the whole-event list share toStalls to keep
 * only wrappers that parse to Stall. The single-stall and position calls show a WaitingDialog
 * until the answer is handled, and addMarkers draws a loaded list on a GoogleMap.
 */
package com.zalberio.aflibrary.repository;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.geo.LatLngConverter;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.WaitingDialog;
import com.zalberio.aflibrary.DrawableIds;
import com.zalberio.aflibrary.event.models.Event;
import com.zalberio.aflibrary.event.models.Stall;
import com.zalberio.aflibrary.search.models.SearchStallParams;
import com.zalberio.aflibrary.util.JsonParsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the stalls of a fair: searching them page by page, all stalls of one event, one stall
 * by its username and the stall's position on the map.
 */
public final class StallRepository extends BaseApiClient {
    public StallRepository(Context context) {
        super(context);
    }

    /**
     * The first page is built from the params ("stalls?event_id=..&term=.."); later pages follow the
     * links of the previous answer. With no next page the listener gets onError(null).
     */
    public final void searchStalls(SearchStallParams searchParams, PagingLinks pagingLinks, final PagingCallback<Stall> listener, final ProgressBar progressBar) {
        // A local copy leaves the caller's argument untouched; null means a new search.
        PagingLinks links = pagingLinks;
        if (links == null) {
            // The first-page link is built from the context, the endpoint name and the search
            // params.
            links = PagingLinks.Companion.newInstance(this.context, "stalls", searchParams);
        }
        // Both a fresh link and the last page's links are checked, so a finished search answers at
        // once without a request.
        if (links.getNext() == null) {
            listener.onError(null);
            return;
        }
        // The bar is only shown when a request goes out; onStallsPage hides it.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        getNextPagingData(links, (response, error) -> onStallsPage(listener, progressBar, response, error));
    }

    /**
     * Static, so it keeps no reference to the repository; everything it needs comes in as
     * arguments.
     */
    private static void onStallsPage(PagingCallback<Stall> listener, ProgressBar progressBar, PagingResponse<DataWrapper> response, ErrorResponse error) {
        try {
            if (error != null) {
                listener.onError(error);
            } else {
                // Entries that do not parse to a Stall are dropped, so a page may hold fewer
                // stalls than the server returned.
                ArrayList<Stall> stalls = toStalls(response.getData());
                listener.onDataPagingResponse(stalls, response.getLinks(), response.getMeta());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR));
            }
        }
        // Placed after the try, so the bar hides after an error, a page or an exception alike.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Every stall of the event at once ("events/{id}/stalls"), for the map.
     */
    public final void loadEventStalls(Event event, final DataCallback<List<Stall>> listener) {
        // The event id is joined into the path as it is.
        getJson("events/" + event.getId() + "/stalls", (json, error) -> {
            try {
                if (error != null) {
                    listener.onError(error);
                } else {
                    // The answer is read with the paging parser, but only its data reaches the
                    // listener, with a null message.
                    PagingResponse<DataWrapper> response = DataWrapper.Companion.getDataWrapperPagingResponse(json);
                    listener.onDataResponse(toStalls(response.getData()), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e.getMessage() != null) {
                    listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR));
                }
            }
        });
    }

    /**
     * Looks a stall up by its username ("stalls/{username}"), as a deep link names it.
     */
    public final void loadStall(Stall stall, final DataCallback<Stall> listener) {
        WaitingDialog wait = WaitingDialog.companion.show(this.context);
        // The username, not the id, forms the path.
        getData("stalls/" + stall.getUsername(), (response, error) -> onStallFetched(wait, listener, response, error));
    }

    private static void onStallFetched(WaitingDialog wait, DataCallback<Stall> listener, DataResponse<DataWrapper> response, ErrorResponse error) {
        try {
            if (error != null) {
                listener.onError(error);
            } else {
                // fromWrapper may yield another type; anything that is not a Stall is delivered as
                // null rather than as an error.
                Object converted = JsonParsers.instance.fromWrapper(response.getData());
                listener.onDataResponse(converted instanceof Stall ? (Stall) converted : null, response.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR));
            }
        } finally {
            // The finally dismisses the dialog on every path, including an exception.
            wait.dismiss();
        }
    }

    /**
     * Sends the stall's current lat and lng ("PUT stalls/{id}"); the listener gets the server's
     * message.
     */
    public final void updateLatLng(Stall stall, final DataCallback<String> listener) {
        // The body carries only the two coordinates; the id goes in the path.
        JSONObject body = new JSONObject();
        try {
            body.put("lat", stall.getLat());
            body.put("lng", stall.getLng());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WaitingDialog wait = WaitingDialog.companion.show(this.context);
        putJson("stalls/" + stall.getId(), body, (json, error) -> {
            try {
                if (error != null) {
                    listener.onError(error);
                } else {
                    // optString does not throw when the key is absent; the same text is passed as
                    // data and as message.
                    String message = json.optString("message");
                    listener.onDataResponse(message, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                wait.dismiss();
            }
        });
    }

    /**
     * One marker per stall that has a position, named like the stall screens name it: exhibitor,
     * else publisher, else the stall itself.
     */
    public final void addMarkers(GoogleMap map, List<Stall> stalls) {
        // A null map or list draws nothing; an empty list simply adds no markers.
        if (map == null || stalls == null) {
            return;
        }
        for (Stall stall : stalls) {
            LatLng latLng = stall.getLatLng();
            // Stalls without a position, or at zero, are skipped and get no marker.
            if (latLng == null || LatLngConverter.INSTANCE.isNullOrZero(latLng)) {
                continue;
            }
            String title;
            // E.g. a stall with both an exhibitor and a publisher takes the exhibitor's name.
            if (stall.getExhibitor() != null) {
                title = stall.getExhibitor().getName();
            } else if (stall.getPublisher() != null) {
                title = stall.getPublisher().getName();
            } else {
                title = stall.getName();
            }
            // Every marker uses the same icon; the stall numbers appear as the snippet under the
            // title.
            map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(title)
                    .snippet(stall.getStall_numbers())
                    .icon(BitmapDescriptorFactory.fromResource(DrawableIds.stallMarkerIcon)));
        }
    }

    private static ArrayList<Stall> toStalls(List<DataWrapper> data) {
        ArrayList<Stall> stalls = new ArrayList<>();
        // The instanceof test also drops null entries.
        for (Object item : JsonParsers.instance.fromWrappers(data)) {
            if (item instanceof Stall) {
                stalls.add((Stall) item);
            }
        }
        return stalls;
    }
}
