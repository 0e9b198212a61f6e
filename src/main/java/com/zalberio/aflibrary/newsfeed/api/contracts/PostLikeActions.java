package com.zalberio.aflibrary.newsfeed.api.contracts;

import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.aflibrary.newsfeed.models.Like;

/**
 * Like actions on one liked item (a post or a comment), which the implementation holds.
 */
public interface PostLikeActions {
    void addLike(Like like, DataCallback<Like> listener);

    void removeLike(Like like, DataCallback<String> listener);

    void getMyLike(DataCallback<Like> listener);

    void getLikes(PagingCallback<Like> listener);
}
