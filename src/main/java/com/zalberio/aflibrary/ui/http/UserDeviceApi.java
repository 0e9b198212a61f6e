/*
 * Registers a messaging token for the signed-in user and reports the created UserDevice.
 * registerFcmToken serializes a UserDeviceHttpRequestBody that holds the token and posts it under
 * the user id read from UserPrefs. handleDeviceResponse then sends either the error or the
 * converted device to an optional callback.
 */
package com.zalberio.aflibrary.ui.http;

import android.content.Context;

import com.google.gson.Gson;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.aflibrary.user.models.UserDevice;
import com.zalberio.aflibrary.user.models.UserDeviceHttpRequestBody;
import com.zalberio.aflibrary.util.JsonParsers;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserDeviceApi extends BaseApiClient {

    public UserDeviceApi(Context context) {
        super(context);
    }

    /**
     * Bit 2 of mask i means the callback was left out, so it becomes null. The request is still
     * sent, but its reply is dropped.
     */
    public static /* synthetic */ void registerFcmToken$default(UserDeviceApi userDeviceApi, String fcmToken, DataCallback dataCallback, int i, Object obj) {
        if ((i & 2) != 0) {
            dataCallback = null;
        }
        userDeviceApi.registerFcmToken(fcmToken, dataCallback);
    }

    private static final void handleDeviceResponse(
            DataCallback<UserDevice> dataCallback,
            JSONObject jsonObject,
            ErrorResponse errorResponse
    ) {
        Unit unit;
        // With no callback the reply is not even unwrapped or converted.
        if (dataCallback == null) {
            return;
        }
        if (errorResponse == null) {
            unit = null;
        } else {
            dataCallback.onError(errorResponse);
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            DataResponse<DataWrapper> dataWrapperResponse = DataWrapper.Companion.getDataWrapperResponse(jsonObject);
            Object convertData = JsonParsers.instance.fromWrapper(dataWrapperResponse.getData());
            // A payload that is not a UserDevice is reported as null together with the server
            // message, not as an error.
            UserDevice userDevice = convertData instanceof UserDevice ? (UserDevice) convertData : null;
            dataCallback.onDataResponse(userDevice, dataWrapperResponse.getMessage());
        }
    }

    public final void registerFcmToken(String fcmToken, DataCallback<UserDevice> dataCallback) {
        JSONObject json = null;

        UserDeviceHttpRequestBody body = new UserDeviceHttpRequestBody();
        body.setFcm_token(fcmToken);

        try {
            json = new JSONObject(new Gson().toJson(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // UserPrefs may be absent, which the ternary guards. With a stored user id of "7" the
        // endpoint is "users/7/devices".
        UserPrefs userPrefs = UserPrefs.Companion.get(this.context);
        String endpoint = "users/" + (userPrefs == null ? null : userPrefs.getUserId()) + "/devices";
        this.postJsonWithHeaders(endpoint, json, null,
                (response, error) -> handleDeviceResponse(dataCallback, response, error));
    }
}
