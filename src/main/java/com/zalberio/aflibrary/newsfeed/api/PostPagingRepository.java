/*
 * Loads pages of posts through the paging helper inherited from BaseApiClient and forwards them to
 * a PagingCallback. loadUserPosts builds starting links when none are given and stops with an
 * error when there is no next link. Otherwise it lets getNextPagingData fetch the page. The lambda
 * passed there routes the result into handlePagingResponse, which converts the wrappers through
 * JsonParsers or reports the error.
 */
package com.zalberio.aflibrary.newsfeed.api;

import android.content.Context;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingResponse;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.aflibrary.newsfeed.api.contracts.UserPostsActions;
import com.zalberio.aflibrary.newsfeed.models.Post;
import com.zalberio.aflibrary.util.JsonParsers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PostPagingRepository
        extends BaseApiClient implements UserPostsActions, Serializable {

    public PostPagingRepository(Context context) {
        super(context);
    }

    /**
     * Any exception from parsing or from the listener is caught and printed. Because of this,
     * nothing propagates back into getNextPagingData's callback path.
     */
    private static final void handlePagingResponse(
            PagingCallback $listener,
            PagingResponse pagingResponse,
            ErrorResponse error
    ) {
        try {
            PagingCallback listener = $listener;

            // A failed request has no paging response; its error goes to the error callback.
            if (pagingResponse == null) {
                listener.onError(error);
                return;
            }

            // fromWrappers returns a List; only an ArrayList is forwarded, and any other type
            // becomes null.
            List list = JsonParsers.instance.fromWrappers(pagingResponse == null ? null : pagingResponse.getData());

            if (!(list instanceof ArrayList)) {
                list = null;
            }

            listener.onDataPagingResponse((ArrayList) list, pagingResponse.getLinks(), pagingResponse.getMeta());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadUserPosts(
            PagingLinks pagingLinks,
            PagingCallback<Post> listener
    ) {
        // With no links given, starting links are built from the context and the "posts" name.
        if (pagingLinks == null) {
            PagingLinks.Companion companion = PagingLinks.Companion;
            Context context = this.context;

            pagingLinks = companion.newInstance(context, "posts");
        }

        // no further page to load
        if (pagingLinks.getNext() == null) {
            listener.onError(null);
            return;
        }

        // getNextPagingData calls the lambda with either a paging response or an error response.
        // handlePagingResponse picks the path by whether the response is null.
        this.getNextPagingData(
                pagingLinks,
                (pagingResponse, errorResponse) -> PostPagingRepository.handlePagingResponse(
                        listener,
                        pagingResponse,
                        errorResponse
                )
        );
    }
}
