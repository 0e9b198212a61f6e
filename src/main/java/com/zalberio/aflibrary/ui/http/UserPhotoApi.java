/*
 * Uploads a photo for the signed-in user as a multipart POST made through Retrofit. uploadPhoto
 * builds a user_id form part from UserPrefs and, when a file is given, a photo part. It creates
 * PhotoUploadService through the inherited createService and enqueues the call with a
 * PhotoUploadCallback. That callback parses a successful body into a DataResponse of String and
 * passes on its data and message. HTTP error replies become an ErrorResponse, while transport
 * failures and failures to read the body are reported as a null error.
 */
package com.zalberio.aflibrary.ui.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.aflibrary.newsfeed.api.AuthenticatedApiBase;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public final class UserPhotoApi extends AuthenticatedApiBase {
    /**
     * The path, the Accept header and the multipart encoding are fixed by the annotations. The
     * auth token goes in separately on each call as the Authorization header.
     */
    public interface PhotoUploadService {

        @POST("api/users/upload-own-photo")
        @Headers({"Accept: application/json"})
        @Multipart
        Call<ResponseBody> uploadOwnPhoto(
                @Header("Authorization") String authToken,
                @Part("user_id") RequestBody userId,
                @Part MultipartBody.Part image
        );
    }

    public final void uploadPhoto(File file, DataCallback<String> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        UserPrefs userPrefs = UserPrefs.Companion.get(this.getContext());
        MediaType formType = MultipartBody.FORM;
        MultipartBody.Part imagePart = null;
        // The user id is sent as a plain text part with the multipart form media type.
        RequestBody userIdBody = RequestBody.create(formType, userPrefs == null ? null : userPrefs.getUserId());
        // With a null file no photo part is built, so imagePart stays null when it is handed to
        // the service.
        if (file != null) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
            imagePart = MultipartBody.Part.createFormData("photo", file.getName(), fileBody);
        }

        PhotoUploadService service = this.createService(PhotoUploadService.class);

        String authToken = this.getAuthToken();
        Intrinsics.checkNotNullExpressionValue(userIdBody, "userIdBody");

        service.uploadOwnPhoto(
                authToken,
                userIdBody,
                imagePart
        ).enqueue(new UserPhotoApi.PhotoUploadCallback(listener));
    }

    public UserPhotoApi(Context context) {
        super(context);
    }

    /**
     * Connects Retrofit's asynchronous result to a DataCallback. It holds only the listener, so
     * one instance serves exactly one enqueued call.
     */
    public static final class PhotoUploadCallback implements Callback<ResponseBody> {
        final DataCallback<String> listener;

        PhotoUploadCallback(DataCallback<String> listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(response, "response");
            if (response.isSuccessful()) {
                // The TypeToken subclass keeps the generic DataResponse of String at runtime, so
                // Gson fills the data field as a String.
                Type type = (new com.zalberio.aflibrary.ui.http.UserPhotoApi.PhotoUploadCallback.PhotoUploadTypeToken()).getType();
                ResponseBody responseBody = (ResponseBody)response.body();
                String jsonString;
                // string() declares IOException
                try {
                    // A read failure reaches the listener as an empty error delivery.
                    jsonString = responseBody == null ? null : responseBody.string();
                } catch (IOException e) {
                    this.listener.onError(null);
                    Log.i("response", e.toString());
                    return;
                }
                // The whole body is parsed with Gson, and its data is cast to String before it is
                // delivered with the message.
                DataResponse dataResponse = (DataResponse)(new Gson()).fromJson(jsonString, type);
                this.listener.onDataResponse((String) dataResponse.getData(), dataResponse.getMessage());
            } else {
                // For a response that is not successful, the error is parsed from the response
                // itself.
                ErrorResponse errorResponse = ErrorResponse.Companion.parseResponse(response);
                this.listener.onError(errorResponse);
            }

        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(t, "t");
            // A null error here marks a failed transport rather than a server reply. The cause is
            // only logged at info level under the tag "response".
            this.listener.onError(null);
            Log.i("response", t.toString());
        }

        public static final class PhotoUploadTypeToken extends TypeToken<DataResponse<String>> {
            PhotoUploadTypeToken() {
            }
        }
    }
}
