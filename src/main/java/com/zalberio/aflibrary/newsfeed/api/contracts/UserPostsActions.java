package com.zalberio.aflibrary.newsfeed.api.contracts;

import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.aflibrary.newsfeed.models.Post;

import java.io.Serializable;

/**
 * A source of post pages for the post list: the whole feed or one user's posts. A null pagingLinks
 * asks for the first page; a page without a next link ends the list through the listener's onError.
 */
public interface UserPostsActions extends Serializable {
    void loadUserPosts(PagingLinks pagingLinks, PagingCallback<Post> listener);
}
