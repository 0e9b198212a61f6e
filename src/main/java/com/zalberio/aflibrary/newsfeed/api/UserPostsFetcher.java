/*
 * Loads a user's posts page by page through BaseApiClient. When no links are given, it creates
 * paging links from the user's posts path, and it reports the end of the pages as onError(null).
 * The wrappers on each page are unwrapped by JsonParsers into posts for the listener.
 */
package com.zalberio.aflibrary.newsfeed.api;

import android.content.Context;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingResponse;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.aflibrary.newsfeed.api.contracts.UserPostsActions;
import com.zalberio.aflibrary.newsfeed.models.Post;
import com.zalberio.aflibrary.util.JsonParsers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

public final class UserPostsFetcher extends BaseApiClient implements UserPostsActions, Serializable {

    private final User user;

    public UserPostsFetcher(Context context, User user) {
        super(context);
        this.user = user;
    }

    /**
     * An error or null data is passed to the listener's onError; any other failure is printed and
     * the listener is not called.
     */
    private static void notifyPagingResult(PagingCallback listener, PagingResponse<DataWrapper> data, ErrorResponse error) {
        if (error != null || data == null) {
            listener.onError(error);
            return;
        }
        try {
            ArrayList<Object> parsedList = JsonParsers.instance.fromWrappers(data != null ? data.getData() : null);
            // Any non-null list passes the check, and the raw cast does not check that its
            // elements are Post.
            ArrayList<Post> dataList = parsedList instanceof ArrayList ? (ArrayList) parsedList : null;
            // A null data response has already been passed to onError above.
            listener.onDataPagingResponse(dataList, data.getLinks(), data.getMeta());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadUserPosts(@Nullable PagingLinks pagingLinks,
                              @NotNull final PagingCallback<Post> listener) {
        // For a user with id 42 the path is users/42/posts; a null user gives users/null/posts
        // through string concatenation.
        String apiUrl = "users/" + (user != null ? user.getId() : null) + "/" + "posts";

        if (pagingLinks == null) {
            PagingLinks.Companion companion = PagingLinks.Companion;
            Context context = this.context;
            pagingLinks = companion.newInstance(context, apiUrl);
        }
        // A set of links with no next link counts as finished, so the listener gets onError(null)
        // and nothing is sent.
        if (pagingLinks.getNext() == null) {
            listener.onError(null);
            return;
        }
        // The lambda receives the page data or an error and hands both to notifyPagingResult.
        getNextPagingData(pagingLinks, (data, error) -> notifyPagingResult(listener, data, error));
    }
}
