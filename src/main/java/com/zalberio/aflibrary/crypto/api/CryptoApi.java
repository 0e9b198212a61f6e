/*
 * Sends a Crypto object to the crypto/decrypt endpoint and returns the server's decrypted text
 * through a DataCallback. The object is serialised with Gson into a JSONObject and posted through
 * the inherited client with no extra headers. A WaitingDialog covers the whole round trip: it is
 * shown before serialisation and dismissed in the callback's finally block.
 */
package com.zalberio.aflibrary.crypto.api;

import android.content.Context;

import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.WaitingDialog;
import com.zalberio.aflibrary.crypto.models.Crypto;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class CryptoApi extends BaseApiClient {
    public CryptoApi(Context context) {
        super(context);
    }

    public final void decrypt(@NotNull Crypto crypto, final DataCallback<String> listener) {

        // Both arguments are checked first, so a null one throws before the dialog is shown or any
        // request is sent.
        Intrinsics.checkNotNullParameter(crypto, "crypto");
        Intrinsics.checkNotNullParameter(listener, "listener");
        final WaitingDialog waitingDialog = WaitingDialog.companion.show(context);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(new Gson().toJson(crypto));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postJsonWithHeaders("crypto/decrypt", jsonObject, null, ((jsonObject1, error) -> {
            try {
                if (error != null) {
                    listener.onError(error);
                } else {
                    // The reply is read as DataResponse<String>, so the data field holds the plain
                    // string result, which is passed on with the server's message.
                    Type typeToken = new TypeToken<DataResponse<String>>() {
                    }.getType();
                    DataResponse<String> dateWrapper = new Gson().fromJson(jsonObject1.toString(), typeToken);
                    String resp = dateWrapper.getData();
                    listener.onDataResponse(resp, dateWrapper.getMessage());

                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception that carries no message is only printed, and the listener is not
                // called.
                if (e.getMessage() != null) {
                    listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR, null));
                }
            } finally {
                waitingDialog.dismiss();
            }
        }));
    }



}
