/*
 * Adds, deletes and lists the comments of a post over a REST API through Retrofit. Each public
 * method reads ids from the given Post and Comment, builds a call with the inherited auth token,
 * and enqueues it with a nested callback. That callback parses the body and reports to a
 * DataCallback or PagingCallback. The post and comment arguments are dereferenced directly, so
 * they must be non-null. A null id means no request is sent and, apart from the empty-body check
 * in addComment, no callback is called.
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
import com.zalberio.aflibrary.newsfeed.models.Comment;
import com.zalberio.aflibrary.newsfeed.models.Post;
import com.zalberio.aflibrary.util.JsonParsers;

import okhttp3.ResponseBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public final class PostCommentRepository extends AuthenticatedApiBase {

    public PostCommentRepository(final Context context) {
        super(context);
    }

    /**
     * Requires a non-null model and comment, because getId and getBody are called on them. The
     * request is built only when the post id is non-null.
     */
    public final void addComment(
            final Post model,
            final Comment comment,
            final DataCallback<Comment> callback
    ) {
        Call<ResponseBody> call = null;

        final String id = model.getId();

        if (id != null) {
            call = this.createService(CommentApi.class)
                    .addComment(
                            this.getAuthToken(),
                            id,
                            comment
                    );
        }

        // an empty body is reported as an error, the request is still sent
        final CharSequence description = comment.getBody();
        // For a body of "", the condition is true and onError(null) fires here. If the post id is
        // set, AddCommentCallback later reports the server's answer as well.
        if(description == null || description.length() == 0 ? true : false) {
            if (callback != null) {
                callback.onError(null);
            }
        }

        if (call != null) {
            call
                    .enqueue(
                            new PostCommentRepository.AddCommentCallback(callback)
                    );
        }
    }

    /**
     * Both the post id and the comment id must be non-null for a request to be sent. Otherwise the
     * callback is never called.
     */
    public final void deleteComment(
            Post post,
            Comment comment,
            DataCallback<String> callback
    ) {
        Call<ResponseBody> call = null;

        String postId = post.getId();

        if (postId != null) {
            String commentId = comment.getId();

            if (commentId != null) {
                call = this.createService(CommentApi.class)
                        .deleteComment(this.getAuthToken(), postId, commentId);
            }
        }

        if (call != null) {
            call
                    .enqueue(
                            new PostCommentRepository.DeleteCommentCallback(callback)
                    );
        }
    }

    /**
     * Lists the post's comments. A null post id means no request and no callback.
     */
    public final void getComments(
            Post post,
            PagingCallback<Comment> pagingCallback
    ) {
        Call<ResponseBody> call = null;

        String id = post.getId();

        if (id != null) {
            call = this.createService(CommentApi.class)
                    .getComments(this.getAuthToken(), id);
        }

        if (call != null) {
            call
                    .enqueue(
                            new CommentsListCallback(pagingCallback)
                    );
        }
    }

    /**
     * Retrofit endpoints for a post's comments. Every call sends the token as the Authorization
     * header and asks for JSON.
     */
    public interface CommentApi {
        @Headers("Accept: application/json")
        @GET("api/posts/{post_id}/comments")
        Call<ResponseBody> getComments(
                @Header(value = "Authorization") String authToken,
                @Path("post_id") String postId
        );

        @Headers("Accept: application/json")
        @POST("api/posts/{post_id}/comments")
        Call<ResponseBody> addComment(
                @Header(value = "Authorization") String authToken,
                @Path("post_id") String postId,
                @Body Comment comment
        );

        @Headers("Accept: application/json")
        @DELETE("api/posts/{post_id}/comments/{comment_id}")
        Call<ResponseBody> deleteComment(
                @Header(value = "Authorization") String authToken,
                @Path("post_id") String postId,
                @Path("comment_id") String commentId
        );
    }

    /**
     * Delivers the created comment. When the body or its data is missing an error is reported.
     */
    public static final class AddCommentCallback implements Callback<ResponseBody> {
        final DataCallback<Comment> callback;

        AddCommentCallback(final DataCallback<Comment> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(
                final Call<ResponseBody> call,
                final Response<ResponseBody> response
        ) {
            Type type = new AddCommentTypeToken().getType();
            ResponseBody responseBody = response.body();
            String bodyResponse = null;

            if (responseBody != null) {
                bodyResponse = readBody(response);
            }

            DataResponse<DataWrapper> dataResponse;

            dataResponse = new Gson().fromJson(bodyResponse, type);

            if (dataResponse == null || dataResponse.getData() == null) {
                if (this.callback != null) {
                    this.callback.onError(null);
                }
                return;
            }

            if (dataResponse != null) {
                DataWrapper data = dataResponse.getData();
                if (data != null) {
                    // A wrapped value that is not a Comment reaches the callback as null, together
                    // with the server message.
                    Object value = JsonParsers.instance.fromWrapper((DataWrapper) dataResponse.getData());
                    if (this.callback != null) {
                        DataCallback<Comment> callback = this.callback;
                        callback.onDataResponse((Comment) (value instanceof Comment ? (Comment) value : null), (String)dataResponse.getMessage());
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

        public static final class AddCommentTypeToken
                extends TypeToken<DataResponse<DataWrapper>> {
        }
    }

    /**
     * The callback is used without a null check, so it must be non-null. The HTTP status is not
     * checked; only a missing or unparseable-to-null body and transport failures give onError.
     */
    public static final class DeleteCommentCallback implements Callback<ResponseBody> {
        final DataCallback<String> callback;

        DeleteCommentCallback(final DataCallback<String> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(
                final Call<ResponseBody> call,
                final Response<ResponseBody> response
        ) {
            Type type = new DeleteCommentTypeToken().getType();
            ResponseBody responseBody = response.body();
            String bodyResponse = null;

            if (responseBody != null) {
                bodyResponse = readBody(response);
            }

            DataResponse dataResponse;

            // A null body gives a null dataResponse, which is reported as an error.
            dataResponse = new Gson().fromJson(bodyResponse, type);

            if (dataResponse == null) {
                this.callback.onError(null);
                return;
            }

            // data that is not a String is passed on as null
            Object data = dataResponse.getData();
            this.callback.onDataResponse(data instanceof String ? (String) data : null, (String)dataResponse.getMessage());
        }

        @Override
        public void onFailure(
                Call<ResponseBody> call,
                Throwable t
        ) {
            this.callback.onError(null);
        }

        public static final class DeleteCommentTypeToken
                extends TypeToken<DataResponse<DataWrapper>> {
        }
    }

    /**
     * Unlike LikesListCallback, this class does not check the HTTP status. Errors are reported
     * only for a missing body, malformed JSON or a transport failure, and the listener must be
     * non-null.
     */
    public static final class CommentsListCallback implements Callback<ResponseBody> {

        final PagingCallback<Comment> listener;

        CommentsListCallback(final PagingCallback<Comment> listener) {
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

            final PagingResponse<DataWrapper> pagingResponse;

            if (bodyResponse == null) {
                this.listener.onError(null);
                return;
            }

            try {
                // A null body is reported as an error before the JSONObject constructor is reached.
                pagingResponse = DataWrapper.Companion.getDataWrapperPagingResponse(
                        new JSONObject(bodyResponse)
                );
            } catch (JSONException e) {
                // malformed JSON is reported to the listener
                this.listener.onError(null);
                return;
            }

            // Only an ArrayList result is forwarded; any other List type becomes null, because the
            // callback takes an ArrayList.
            List list = JsonParsers.instance.fromWrappers(pagingResponse.getData());

            if (!(list instanceof ArrayList)) {
                list = null;
            }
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
}
