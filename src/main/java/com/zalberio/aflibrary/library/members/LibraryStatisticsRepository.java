/*
 * Loads a library's statistics for a date range and statistic type with one GET. getStatistics
 * builds the path from the library id, both dates formatted as yyyy-MM-dd, and the lowercased type
 * name. It then shows the progress bar and passes the JSON to onStatisticsResponse. The handler
 * decodes a DataResponse holding a list of LibraryInsideStatistic and forwards data and message to
 * the listener, then hides the bar.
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
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.aflibrary.library.insides.models.DateRange;
import com.zalberio.aflibrary.library.insides.models.LibraryInsideStatistic;
import com.zalberio.aflibrary.library.insides.models.StatisticType;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class LibraryStatisticsRepository extends BaseApiClient {
    public LibraryStatisticsRepository(Context context) {
        super(context);
    }

    private static void onStatisticsResponse(ProgressBar progressBar, DataCallback listener, JSONObject object, ErrorResponse response) {
        try {
            if (response != null) {
                listener.onError(response);
            } else {
                // The wildcard TypeToken keeps the list's element type, so Gson builds elements of
                // the bound class LibraryInsideStatistic.
                Type type = new TypeToken<DataResponse<List<? extends LibraryInsideStatistic>>>() {}.getType();
                DataResponse dataResponse = new Gson().fromJson(object.toString(), type);
                listener.onDataResponse(dataResponse.getData(), dataResponse.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only exceptions with a message become an ERROR ErrorResponse; others are printed and
            // the listener hears nothing.
            if (e.getMessage() != null) {
                String message = e.getMessage();
                listener.onError(new ErrorResponse(message, APIStatus.ERROR, null));
            }
        }
        // Hiding the bar after the try means it also goes away when decoding throws.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }


    public final void getStatistics(String libraryId, DateRange dateRange, StatisticType type, final DataCallback<List<LibraryInsideStatistic>> listener, final ProgressBar progressBar) {
        // Example: library "3" and a type constant named ABC give
        // "libraries/3/<from>/<to>/abc/statistics-between-dates"; lowercasing uses the device's
        // default locale.
        String url =  "libraries/" + libraryId + '/' + dateRange.getFromDate("yyyy-MM-dd") + '/' + dateRange.getToDate("yyyy-MM-dd") + '/' + (type == null ? null : type.name()==null?type.name():type.name().toLowerCase(Locale.getDefault())) + "/statistics-between-dates";

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        this.getJson(url, (object, response) -> onStatisticsResponse(progressBar, listener, object, response));
    }

}
