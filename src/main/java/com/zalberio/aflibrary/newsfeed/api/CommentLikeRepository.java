/*
 * Sends like actions for one comment to a REST API through Retrofit and passes the parsed results
 * to the caller's callbacks. Each public action reads the id of the Comment held since
 * construction. It builds a call with the auth token from the base class and enqueues it with a
 * nested Callback. That callback reads the body, parses it with Gson or a JSONObject, turns
 * DataWrapper values into models through JsonParsers, and reports to a DataCallback or
 * PagingCallback. If the comment or its id is null, or for removal its like or like id, no request
 * is made and the callback is never invoked.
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
import com.zalberio.aflibrary.newsfeed.models.Comment;
import com.zalberio.aflibrary.newsfeed.models.Like;
import com.zalberio.aflibrary.util.JsonParsers;

import okhttp3.ResponseBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONException;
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

public final class CommentLikeRepository extends AuthenticatedApiBase implements PostLikeActions {
    /**
     * The comment that every action works on. It may be null, and then each action returns without
     * sending anything.
     */
    private final Comment comment;


    /**
     * The context goes to AuthenticatedApiBase, from which createService and getAuthToken are
     * inherited.
     */
    public CommentLikeRepository(
            final Context context,
            final Comment comment
    ) {
        super(context);
        this.comment = comment;
    }

    /**
     * Posts the given like as the request body to the comment's likes endpoint. LikeCallback
     * reports back only on a transport failure or when the parsed body holds data.
     */
    @Override
    public void addLike(
            final Like like,
            final DataCallback<Like> callback
    ) {
        Call<ResponseBody> call = null;

        if (this.comment != null) {
            final String id = this.comment.getId();

            if (id != null) {
                call = this.createService(CommentLikeApi.class)
                        .addLike(
                                this.getAuthToken(),
                                id,
                                like
                        );
            }
        }

        // A null call means the comment or its id was missing. The callback is not called at all
        // in that case, so the caller gets no answer.
        if (call != null)
            call
                    .enqueue(
                            new LikeCallback(callback)
                    );
    }


    /**
     * Needs the comment id, the comment's current like and that like's id. If any of them is
     * missing, no request is sent and no callback fires. The like goes both into the path and into
     * the request body.
     */
    @Override
    public void removeLike(final Like model, final DataCallback<String> callback) {
        Call<ResponseBody> call = null;

        if (this.comment != null) {
            final String id = this.comment.getId();
            if (id != null) {
                // the comment's own like is deleted, not the passed model
                final Like like = this.comment.getMy_like();
                if (like != null) {
                    final String likeId = like.getId();
                    if (likeId != null) {
                        call = this.createService(CommentLikeApi.class)
                                .deleteLike(
                                        this.getAuthToken(),
                                        id,
                                        likeId,
                                        like
                                );
                    }
                }
            }
        }

        if (call != null)
            call
                    .enqueue(
                            new CommentLikeRepository.DeleteLikeCallback(callback)
                    );
    }

    /**
     * Asks for the current user's like on the comment. MyLikeCallback calls back on every
     * response, with a null like when nothing usable was parsed.
     */
    @Override
    public void getMyLike(final DataCallback<Like> callback) {
        Call<ResponseBody> call = null;

        if (this.comment != null) {
            final String id = this.comment.getId();
            if (id != null) {
                call = this.createService(CommentLikeApi.class)
                        .getMyLike(
                                this.getAuthToken(),
                                id
                        );
            }
        }

        if (call != null) {
            call.enqueue(
                    new MyLikeCallback(callback)
            );
        }
    }

    /**
     * Fetches the comment's likes list. The result goes through LikesListCallback, which reports
     * data, links and meta to the listener.
     */
    @Override
    public void getLikes(final PagingCallback<Like> listener) {
        Call<ResponseBody> call = null;

        if (this.comment != null) {
            final String id = this.comment.getId();

            if (id != null) {
                call = this.createService(CommentLikeApi.class)
                        .getLikes(
                                this.getAuthToken(),
                                id
                        );
            }
        }

        if (call != null)
            call
                    .enqueue(
                            new LikesListCallback(listener)
                    );
    }

    /**
     * Reports onError(null) for a non-2xx status or a transport failure. Every other response ends
     * in onDataResponse(null, null).
     */
    public static final class DeleteLikeCallback implements Callback<ResponseBody> {
        final DataCallback<String> callback;

        DeleteLikeCallback(final DataCallback<String> callback) {
            super();

            this.callback = callback;
        }

        @Override
        public void onResponse(
                Call<ResponseBody> call,
                Response<ResponseBody> response
        ) {
            if (!response.isSuccessful()) {
                if (this.callback != null)
                    this.callback.onError(null);
                return;
            }

            // An anonymous TypeToken subclass keeps the generic type DataResponse<String> at
            // runtime, which Gson needs because erasure drops it from a plain class literal.
            Type type = new StringTypeToken().getType();
            ResponseBody responseBody = response.body();
            String bodyResponse = null;

            if (responseBody != null) {
                bodyResponse = readBody(response);
            }

            DataResponse<String> dataResponse;

            // Gson returns null for a null JSON string, so an empty body gives a null dataResponse
            // here.
            dataResponse = new Gson().fromJson(bodyResponse, type);

            // the parsed body is not forwarded; the callback gets its default arguments
            if (this.callback != null)
                this.callback.onDataResponse(null, null);
        }

        @Override
        public void onFailure(
                Call<ResponseBody> call,
                Throwable t
        ) {
            if (this.callback != null)
                this.callback.onError(null);
        }

        public static final class StringTypeToken
                extends TypeToken<DataResponse<String>> {
        }
    }

    /**
     * Delivers the user's like, or a null like when the body, the parsed response or its data is
     * missing. The HTTP status is not checked; any body that parses into data is converted.
     */
    public static final class MyLikeCallback implements Callback<ResponseBody> {
        final DataCallback<Like> callback;

        MyLikeCallback(DataCallback<Like> callback) {
            super();

            this.callback = callback;
        }

        @Override
        public void onResponse(
                Call<ResponseBody> call,
                Response<ResponseBody> response
        ) {
            Type type = new MyLikeTypeToken().getType();
            ResponseBody responseBody = response.body();

            String bodyResponse = null;

            if (responseBody != null) {
                bodyResponse = readBody(response);
            }

            DataResponse<DataWrapper> dataResponse;

            dataResponse = new Gson().fromJson(bodyResponse, type);

            // Stays null unless the callback was reached with parsed data. Unit.INSTANCE only
            // serves as a non-null marker.
            Unit temp = null;

            if (dataResponse != null) {
                DataWrapper data = dataResponse.getData();
                if (data != null) {
                    // fromWrapper returns an Object. If the wrapped value is not a Like, the
                    // callback gets a null like along with the server message.
                    Object value = JsonParsers.instance.fromWrapper((DataWrapper) dataResponse.getData());
                    if (this.callback != null) {
                        DataCallback<Like> callback = this.callback;
                        callback.onDataResponse(value instanceof Like ? (Like) value : null, (String)dataResponse.getMessage());
                        temp = Unit.INSTANCE;
                    }
                }
            }

            // nothing delivered above: report an empty result
            if (temp == null) {
                if (this.callback != null) {
                    this.callback.onDataResponse(null, null);
                }
            }
        }

        @Override
        public void onFailure(
                Call<ResponseBody> call,
                Throwable t
        ) {
            if (this.callback != null)
                this.callback.onError(null);
        }

        public static final class MyLikeTypeToken
                extends TypeToken<DataResponse<DataWrapper>> {
        }
    }

    /**
     * Unlike MyLikeCallback, it has no fallback. A missing body, a null parse result or null data
     * ends without any callback, and only a transport failure calls onError.
     */
    public static final class LikeCallback implements Callback<ResponseBody> {

        final DataCallback<Like> callback;

        LikeCallback(final DataCallback<Like> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(
                final Call<ResponseBody> call,
                final Response<ResponseBody> response
        ) {
            Type type = new LikeTypeToken().getType();
            ResponseBody responseBody = response.body();

            String bodyResponse = null;

            if (responseBody != null) {
                bodyResponse = readBody(response);
            }

            DataResponse<DataWrapper> dataResponse;

            dataResponse = new Gson().fromJson(bodyResponse, type);

            // Gson yields null here when the body was empty, so nothing is delivered in that case.
            if (dataResponse != null) {
                DataWrapper data = dataResponse.getData();
                if (data != null) {
                    Object value = JsonParsers.instance.fromWrapper((DataWrapper) dataResponse.getData());
                    if (this.callback != null) {
                        DataCallback<Like> callback = this.callback;
                        callback.onDataResponse((Like) (value instanceof Like ? (Like) value : null), (String)dataResponse.getMessage());
                    }
                }
            }
        }

        @Override
        public void onFailure(
                Call<ResponseBody> call,
                Throwable t
        ) {
            if (this.callback != null)
                this.callback.onError(null);
        }

        public static final class LikeTypeToken
                extends TypeToken<DataResponse<DataWrapper>> {
        }
    }

    /**
     * The listener is used without a null check, so it must be non-null. It receives onError(null)
     * for a non-2xx status, a missing body, malformed JSON or a transport failure.
     */
    public static final class LikesListCallback implements Callback<ResponseBody> {
        final PagingCallback<Like> listener;

        LikesListCallback(final PagingCallback<Like> listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(
                final Call<ResponseBody> call,
                final Response<ResponseBody> response
        ) {
            ResponseBody responseBody = response.body();
            String bodyResponse = null;

            if (responseBody != null) {
                bodyResponse = readBody(response);
            }

            if (!response.isSuccessful() || bodyResponse == null) {
                this.listener.onError(null);
                return;
            }

            final PagingResponse<DataWrapper> pagingResponse;

            try {
                // An error status or a missing body is reported to the listener above.
                pagingResponse = DataWrapper.Companion.getDataWrapperPagingResponse(
                        new JSONObject(bodyResponse)
                );
            } catch (JSONException e) {
                // malformed JSON is reported to the listener
                this.listener.onError(null);
                return;
            }

            // fromWrappers returns a List, but the callback takes an ArrayList. Any other List
            // implementation is therefore replaced by null rather than cast.
            List list = JsonParsers.instance.fromWrappers(pagingResponse.getData());

            if (!(list instanceof ArrayList)) {
                list = null;
            }
            // Links and meta from the paging response are passed through unchanged.
            this.listener.onDataPagingResponse((ArrayList) list, pagingResponse.getLinks(), pagingResponse.getMeta());
        }

        @Override
        public void onFailure(
                Call<ResponseBody> call,
                Throwable t
        ) {
            this.listener.onError(null);
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Retrofit endpoints for likes on a comment. Each method takes the token as the Authorization
     * header, and the postId parameters fill the comment_id path segment.
     */
    public interface CommentLikeApi {

        @POST("api/comments/{comment_id}/likes")
        Call<ResponseBody> addLike(
                @Header(value = "Authorization") String authToken,
                @Path("comment_id") String postId,
                @Body Like like
        );

        @HTTP(path = "api/comments/{comment_id}/likes/{like_id}", method = "DELETE", hasBody = true)
        Call<ResponseBody> deleteLike(
                @Header(value = "Authorization") String authToken,
                @Path("comment_id") String postId,
                @Path("like_id") String likeId,
                @Body Like model
        );

        /**
         * Returns only the current user's like, identified by the token.
         */
        @GET("api/comments/{comment_id}/likes/my-like")
        Call<ResponseBody> getMyLike(
                @Header("Authorization") String authToken,
                @Path("comment_id") String postId
        );

        @GET("api/comments/{comment_id}/likes")
        Call<ResponseBody> getLikes(@Header(value = "Authorization") String authToken, @Path("comment_id") String commentId);

    }
}
