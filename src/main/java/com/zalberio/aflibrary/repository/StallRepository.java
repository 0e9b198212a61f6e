package com.zalberio.aflibrary.repository;

import android.content.Context;

import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.ProgressHelper2;
import com.zalberio.aflibrary.event.models.Stall;
import com.zalberio.aflibrary.util.JsonParsers;

/**
 * Stalls of the book fairs on the server.
 */
public final class StallRepository extends BaseApiClient {

    public StallRepository(Context context) {
        super(context);
    }

    /**
     * Loads the stall whose username is set on the given stall (the only field a deep link
     * carries), under a wait dialog.
     */
    public final void loadStall(Stall stall, DataCallback<Stall> listener) {
        ProgressHelper2 wait = ProgressHelper2.companion.show2(this.context);
        this.getData("stalls/" + stall.getUsername(), (response, error) -> onStallFetched(wait, listener, response, error));
    }

    private static void onStallFetched(ProgressHelper2 wait, DataCallback<Stall> listener, DataResponse<DataWrapper> response, ErrorResponse error) {
        try {
            if (error != null) {
                listener.onError(error);
            } else {
                Object converted = JsonParsers.instance.fromWrapper(response.getData());
                listener.onDataResponse(converted instanceof Stall ? (Stall) converted : null, response.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR, null));
            }
        } finally {
            wait.dismiss2();
        }
    }
}
