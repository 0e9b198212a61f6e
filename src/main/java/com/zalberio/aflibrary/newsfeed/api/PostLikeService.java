/*
 * Sends like requests for one post over Retrofit and hands the parsed results to caller callbacks.
 * Each public action reads the post id from the post given at construction (and, for removal, the
 * post's own my_like). It then builds a LikeApi proxy, adds the bearer token and enqueues the
 * call; when a needed id is missing, nothing is sent and the listener is never called. Each
 * response goes to its own Callback class, which reads the body as text, parses it with Gson or
 * JSONObject and unwraps items through JsonParsers before calling the listener.
 */
package com.zalberio.aflibrary.newsfeed.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.PagingResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.aflibrary.newsfeed.api.contracts.PostLikeActions;
import com.zalberio.aflibrary.newsfeed.models.Like;
import com.zalberio.aflibrary.newsfeed.models.Post;
import com.zalberio.aflibrary.util.JsonParsers;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Shares the token and service builder of AuthenticatedApiBase, and one instance serves a single
 * post.
 */
public final class PostLikeService extends AuthenticatedApiBase implements PostLikeActions, Serializable {

    /**
     * This is the post whose likes are read and changed; when it is null, every action sends
     * nothing.
     */
    private final Post post;

    public PostLikeService(Context context, Post post) {
        super(context);
        this.post = post;
    }

    /**
     * These are the Retrofit endpoints for a post's likes; each returns the raw body so that the
     * callbacks choose how to parse it.
     */
    public interface LikeApi {
        @GET("api/posts/{post_id}/likes")
        Call<ResponseBody> fetchLikes(@Header("Authorization") String token,
                                      @Path("post_id") String postId);

        @HTTP(method = "DELETE", path = "api/posts/{post_id}/likes/{like_id}", hasBody = true)
        Call<ResponseBody> deleteLike(@Header("Authorization") String token,
                                      @Path("post_id") String postId, @Path("like_id") String likeId,
                                      @Body Like like);

        @GET("api/posts/{post_id}/likes/my-like")
        Call<ResponseBody> fetchMyLike(@Header("Authorization") String token,
                                       @Path("post_id") String postId);

        @POST("api/posts/{post_id}/likes")
        Call<ResponseBody> addLike(@Header("Authorization") String token,
                                   @Path("post_id") String postId, @Body Like like);
    }

    @Override
    public void addLike(@NotNull final Like like, DataCallback<Like> listener) {
        final Call<ResponseBody> call;
        String postId = this.post != null ? this.post.getId() : null;
        if (postId != null) {
            LikeApi likeApi = createService(LikeApi.class);
            String authToken = getAuthToken();
            // The like to add is sent as the JSON request body through the Gson converter.
            call = likeApi.addLike(authToken, postId, like);
        } else {
            call = null;
        }
        if (call != null) call.enqueue(new AddLikeCallback(listener));
    }

    @Override
    public void removeLike(final Like like, final DataCallback<String> listener) {
        final Call<ResponseBody> call;
        String postId = this.post != null ? this.post.getId() : null;
        // Both the like id in the path and the request body come from the post's own my_like, so
        // the post must already hold the user's like. If the post id, my_like or its id is null,
        // the delete is skipped.
        String likeId = postId != null && this.post.getMy_like() != null
                ? this.post.getMy_like().getId() : null;
        Like likeObj = this.post != null ? this.post.getMy_like() : null;
        if (postId != null && likeId != null && likeObj != null) {
            LikeApi likeApi = createService(LikeApi.class);
            String authToken = getAuthToken();
            call = likeApi.deleteLike(authToken, postId, likeId, likeObj);
        } else {
            call = null;
        }

        if (call != null) call.enqueue(new RemoveLikeCallback(listener));
    }

    @Override
    public void getMyLike(final DataCallback<Like> listener) {
        final Call<ResponseBody> call;
        String postId = this.post != null ? this.post.getId() : null;

        if (postId != null) {
            LikeApi likeApi = createService(LikeApi.class);
            String authToken = getAuthToken();
            call = likeApi.fetchMyLike(authToken, postId);
        } else {
            call = null;
        }

        if (call != null) call.enqueue(new MyLikeCallback(listener));
    }

    /**
     * The likes list is fetched with one request that carries no paging arguments.
     */
    @Override
    public void getLikes(@NotNull final PagingCallback<Like> listener) {
        final Call<ResponseBody> call;
        String postId = this.post != null ? this.post.getId() : null;

        if (postId != null) {
            LikeApi likeApi = createService(LikeApi.class);
            String authToken = getAuthToken();
            call = likeApi.fetchLikes(authToken, postId);
        } else {
            call = null;
        }

        if (call != null) call.enqueue(new LikesListCallback(listener));
    }

    /**
     * Handles the my-like reply. It passes a Like with the server message when the data unwraps to
     * one, and null with the message when the data unwraps to something else. It passes null with
     * a null message when there is no data; a non-2xx reply falls in this last case, since
     * Retrofit leaves body() null and Gson returns null for null input.
     */
    public static final class MyLikeCallback implements Callback<ResponseBody> {

        /**
         * Subclassing TypeToken keeps the generic type DataResponse<DataWrapper> at runtime
         * despite erasure, so Gson knows what to build.
         */
        static final class DataWrapperResponseType extends TypeToken<DataResponse<DataWrapper>> {
        }

        final DataCallback<Like> listener;

        MyLikeCallback(final DataCallback<Like> listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
            Type dataType = new DataWrapperResponseType().getType();
            String responseStr = readBody(response);
            // Malformed JSON makes Gson throw here, before the listener runs.
            DataResponse<DataWrapper> dataResponse = new Gson().fromJson(responseStr, dataType);

            if (dataResponse != null && dataResponse.getData() != null) {
                Object item = JsonParsers.instance.fromWrapper(dataResponse.getData());
                Like like = item instanceof Like ? (Like) item : null;
                if (this.listener != null) this.listener.onDataResponse(like, dataResponse.getMessage());
            } else {
                if (this.listener != null) this.listener.onDataResponse(null, null);
            }
        }

        @Override
        public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
            // Network or conversion failures carry no details to the listener.
            if (listener != null) listener.onError(null);
        }
    }

    /**
     * Handles the add reply like MyLikeCallback, except that a reply with no data, including any
     * non-2xx reply, calls no listener method.
     */
    public static final class AddLikeCallback implements Callback<ResponseBody> {

        static final class LikeResponseType extends TypeToken<DataResponse<DataWrapper>> {
        }

        final DataCallback<Like> listener;

        AddLikeCallback(final DataCallback<Like> listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
            Type dataType = new LikeResponseType().getType();
            String responseStr = readBody(response);
            DataResponse<DataWrapper> dataResponse = new Gson().fromJson(responseStr, dataType);

            if (dataResponse != null && dataResponse.getData() != null) {
                Object item = JsonParsers.instance.fromWrapper(dataResponse.getData());
                Like like = item instanceof Like ? (Like) item : null;
                if (this.listener != null) this.listener.onDataResponse(like, dataResponse.getMessage());
            }
        }

        @Override
        public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
            if (listener != null) listener.onError(null);
        }
    }

    public static final class RemoveLikeCallback implements Callback<ResponseBody> {

        static final class StringResponseType extends TypeToken<DataResponse<String>> {
        }

        final DataCallback<String> listener;

        RemoveLikeCallback(final DataCallback<String> listener) {
            this.listener = listener;
        }

        /**
         * On success the listener gets null data and a null message; the parsed response only makes a
         * malformed body throw before the listener runs.
         */
        @Override
        public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
            // A non-2xx reply is reported as an error with no details, and its body is not read.
            if (!response.isSuccessful()) {
                if (listener != null) listener.onError(null);
                return;
            }
            final Type stringDataType = new StringResponseType().getType();
            String string = readBody(response);
            DataResponse<String> dataResponse = new Gson().fromJson(string, stringDataType);
            if (this.listener != null)
                this.listener.onDataResponse(null, null);
        }

        @Override
        public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
            if (listener != null) listener.onError(null);
        }
    }

    /**
     * Handles the like list: the body is parsed as a JSON object into a paging response of
     * wrappers, and each wrapper is unwrapped by JsonParsers. The result is passed on with the
     * page links and meta.
     */
    public final static class LikesListCallback implements Callback<ResponseBody> {

        final PagingCallback<Like> listener;

        LikesListCallback(final PagingCallback<Like> listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
            // Any failure here, such as a missing body or bad JSON, is reported to the listener
            // as an error.
            try {
                // Reads the body directly rather than through readBody, so an IOException lands in
                // the catch below instead of escaping unchecked.
                String responseStr = response.body() != null ? response.body().string() : null;
                PagingResponse<DataWrapper> pagingResponse = DataWrapper.Companion
                        .getDataWrapperPagingResponse(new JSONObject(responseStr));
                ArrayList<Object> parsedList = JsonParsers.instance.fromWrappers(pagingResponse.getData());
                // Any non-null list passes the instanceof check, and the raw cast does not check
                // that its elements are Like.
                ArrayList<Like> dataList = parsedList instanceof ArrayList ? (ArrayList) parsedList : null;
                this.listener.onDataPagingResponse(dataList, pagingResponse.getLinks(),
                        pagingResponse.getMeta());
            } catch (Exception e) {
                // The exception itself is dropped, so the listener only learns that loading
                // failed.
                if (this.listener != null) this.listener.onError(null);
            }
        }

        @Override
        public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
            listener.onError(null);
        }
    }

}
