/*
 * Creates, updates and deletes a user's posts through a multipart and JSON Retrofit API. savePost
 * checks that the post is not empty and builds form parts from the title, body and optional image
 * file. It then updates when the post has an id and creates otherwise; both replies go through
 * parsePostResponse, which unwraps a Post for the listener or parses an error. deletePost sends a
 * delete for the post under the user id in UserPrefs and reports through DeletePostCallback. In
 * each action, a missing user id means no request is sent and the listener is not called.
 */
package com.zalberio.aflibrary.newsfeed.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.aflibrary.newsfeed.models.Post;
import com.zalberio.aflibrary.util.JsonParsers;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public final class PostService extends AuthenticatedApiBase {

    /**
     * On a 2xx reply, parses the body into DataResponse<DataWrapper> and passes the unwrapped Post
     * with the server message; the Post is null when the data is some other type. An empty body
     * makes Gson return null, and then the listener is not called. Any other status goes to
     * onError with an error parsed from the response.
     */
    private void parsePostResponse(final Response<ResponseBody> response, DataCallback<Post> listener) {
        if (response.isSuccessful()) {
            final Type postType = new PostResponseType().getType();
            String string = readBody(response);
            DataResponse<DataWrapper> dataResponse = new Gson().fromJson(string, postType);
            if (dataResponse != null) {
                Object item = JsonParsers.instance.fromWrapper(dataResponse.getData());
                Post result = item instanceof Post ? (Post) item : null;
                listener.onDataResponse(result, dataResponse.getMessage());
            }
        } else {
            listener.onError(ErrorResponse.Companion.parseResponse(response));
        }
    }

    /**
     * The user id is read from UserPrefs at call time, while the token was fixed when this service
     * was built.
     */
    public final void deletePost(@NotNull final Post post, @NotNull final DataCallback<String> listener) {
        UserPrefs userPrefs = UserPrefs.Companion.get(getContext());
        String userId = userPrefs != null ? userPrefs.getUserId() : null;
        final Call<ResponseBody> deleteCall;
        // A post without an id is skipped in the same way, without calling the listener.
        if (userId != null && post.getId() != null) {
            PostApi postApi = createService(PostApi.class);
            String authToken = getAuthToken();
            String postId = post.getId();
            deleteCall = postApi.deletePost(authToken, userId, postId);
        } else {
            deleteCall = null;
        }

        if (deleteCall != null) deleteCall.enqueue(new DeletePostCallback(listener));
    }

    /**
     * Passes 2xx replies on as string data with the server message. Other statuses arrive as a
     * parsed error, and network failures as onError(null) followed by a log line.
     */
    public static final class DeletePostCallback implements Callback<ResponseBody> {

        final DataCallback<String> listener;

        final class DataResponseType extends TypeToken<DataResponse<DataWrapper>> {
        }

        DeletePostCallback(final DataCallback<String> listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                // An anonymous TypeToken subclass captures DataResponse<Object>, so the data field
                // is whatever Gson makes of it, such as a String for a JSON string.
                Type dataType = new TypeToken<DataResponse<Object>>() {}.getType();
                String s = readBody(response);
                // The payload is passed on only when it is a string; a missing body gives null data
                // and a null message.
                DataResponse<Object> dataResponse = new Gson().fromJson(s, dataType);
                Object data = dataResponse != null ? dataResponse.getData() : null;
                String message = dataResponse != null ? dataResponse.getMessage() : null;
                listener.onDataResponse(data instanceof String ? (String) data : null, message);
            } else {
                listener.onError(ErrorResponse.Companion.parseResponse(response));
            }
        }

        @Override
        public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
            listener.onError(null);
            Log.i("response", t.toString());
        }
    }

    /**
     * These endpoints sit under a user's posts; create and update send the title, body and image
     * as multipart form parts, and every call asks for a JSON reply.
     */
    public interface PostApi {
        @Headers({"Accept: application/json"})
        @POST("api/users/{user_id}/posts")
        @Multipart
        Call<ResponseBody> createPost(@Header("Authorization") String token, @Path("user_id") String userId,
                                      @Part("title") RequestBody title, @Part("body") RequestBody body,
                                      @Part MultipartBody.Part getImage);

        /**
         * Goes out as a multipart POST that carries _method=PUT in the query string, not as an
         * HTTP PUT.
         */
        @Headers({"Accept: application/json"})
        @POST("api/users/{user_id}/posts/{post_id}?_method=PUT")
        @Multipart
        Call<ResponseBody> updatePost(@Header("Authorization") String token, @Path("user_id") String userId,
                                      @Path("post_id") String postId, @Part("title") RequestBody title,
                                      @Part("body") RequestBody body, @Part MultipartBody.Part image);

        @Headers({"Accept: application/json"})
        @DELETE("api/users/{user_id}/posts/{post_id}")
        Call<ResponseBody> deletePost(@Header("Authorization") String token, @Path("user_id") String userId,
                                      @Path("post_id") String postId);
    }

    public PostService(final Context context) {
        super(context);
    }

    /**
     * Keeps DataResponse<DataWrapper> available at runtime for Gson, since generic types are
     * erased.
     */
    public static final class PostResponseType extends TypeToken<DataResponse<DataWrapper>> {
    }

    public final void savePost(Post post, final File image, @NotNull final DataCallback<Post> listener) {
        // A post counts as empty only when all three fields are missing. TextUtils.isEmpty treats
        // null and "" alike, so a title of "" with body "Hi" and no image passes this check. That
        // "" title is still sent as an empty part, because only null is left out.
        boolean emptyPost = TextUtils.isEmpty(post.getTitle()) && TextUtils.isEmpty(post.getBody()) &&
                image == null;

        if (emptyPost) {
            ErrorResponse error = new ErrorResponse();
            error.setMessage("Discussion should not be empty.");
            listener.onError(error);
            return;
        }

        UserPrefs userPrefs = UserPrefs.Companion.get(this.getContext());

        // A null title or body passes the empty check when another field is set; its part is
        // left null so it is not sent.
        RequestBody postTitle = post.getTitle() != null
                ? RequestBody.create(MultipartBody.FORM, post.getTitle()) : null;
        RequestBody postBody = post.getBody() != null
                ? RequestBody.create(MultipartBody.FORM, post.getBody()) : null;
        MultipartBody.Part postImage = null;

        if (image != null) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), image);
            postImage = MultipartBody.Part.createFormData("image", image.getName(), requestFile);
        }

        // A post that already has an id is updated, otherwise a new one is created
        String postId = post.getId();
        // An update needs both the post id and a user id. A post with an id but no user id falls
        // through to the create check, which also fails, so nothing is sent.
        if (postId != null && userPrefs != null && userPrefs.getUserId() != null) {
            PostApi postApi = createService(PostApi.class);
            String authToken = getAuthToken();
            String userId = userPrefs.getUserId();
            postApi.updatePost(authToken, userId, postId, postTitle, postBody, postImage)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            parsePostResponse(response, listener);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Network failures reach the listener with no error details, and the
                            // cause is only logged.
                            listener.onError(null);
                            Log.i("response", t.toString());
                        }
                    });
        } else if (userPrefs != null && userPrefs.getUserId() != null) {
            PostApi postApi = createService(PostApi.class);
            String authToken = getAuthToken();
            String userId = userPrefs.getUserId();
            postApi.createPost(authToken, userId, postTitle, postBody, postImage)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            parsePostResponse(response, listener);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            listener.onError(null);
                            Log.i("response", t.toString());
                        }
                    });
        }
    }
}
