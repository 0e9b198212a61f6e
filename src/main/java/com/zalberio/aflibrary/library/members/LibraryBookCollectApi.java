/*
 * Sends a book-collect update for one issue and returns the parsed issue through a callback.
 * collectBook serializes the request body with Gson, shows a waiting dialog, and PUTs to the
 * library's book-collects path through putJson. The response lambda then either forwards the error
 * or unwraps the DataWrapper into a LibraryBookIssue, and closes the dialog.
 */
package com.zalberio.aflibrary.library.members;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.WaitingDialog;
import com.zalberio.aflibrary.library.models.LibraryBookCollectHttpRequestBody;
import com.zalberio.aflibrary.library.models.LibraryBookIssue;
import com.zalberio.aflibrary.util.JsonParsers;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public final class LibraryBookCollectApi extends BaseApiClient {

    public LibraryBookCollectApi(Context context) {
        super(context);
    }

    public final void collectBook(String libraryId, LibraryBookIssue issue, LibraryBookCollectHttpRequestBody requestBody, final DataCallback<LibraryBookIssue> listener) {
        // A null issue or a null id becomes the literal text null in the path, e.g.
        // libraries/7/book-collects/null.
        String path = "libraries/" + ((Object) libraryId) + "/book-collects/" + ((Object) (issue == null ? null : issue.getId()));
        JSONObject body = null;
        try {
            // The Gson output is reparsed because putJson takes a JSONObject; if that parse fails,
            // the request still goes out with body left null.
            JSONObject jsonObject = new JSONObject(new Gson().toJson(requestBody));
            body = jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final WaitingDialog waitingDialog = WaitingDialog.companion.show(this.context);
        putJson(path, body, (json, error) -> {
            try {
                if (error != null) {
                    listener.onError(error);
                } else {
                    // The anonymous TypeToken subclass keeps the DataWrapper type argument, which
                    // erasure would otherwise drop.
                    Type type = new TypeToken<DataResponse<DataWrapper>>() {
                    }.getType();
                    DataResponse<DataWrapper> dataResponse = (DataResponse<DataWrapper>) new Gson().fromJson(json.toString(), type);
                    Object convert = JsonParsers.instance.fromWrapper(dataResponse.getData());
                    // Any fromWrapper result that is not a LibraryBookIssue reaches the listener
                    // as null, still paired with the server message.
                    listener.onDataResponse(convert instanceof LibraryBookIssue ? (LibraryBookIssue) convert : null, dataResponse.getMessage());
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                // An exception with no message notifies no callback.
                if (e1.getMessage() != null) {
                    listener.onError(new ErrorResponse(e1.getMessage(), APIStatus.ERROR, null));
                }
            }
            // Placed after the try/catch, so the dialog closes on the error, success and
            // caught-exception paths alike.
            waitingDialog.dismiss();
        });
    }

}
