/*
 * Handles the lookup of the user's own like made during each bind. On success whatever came back,
 * null included, is stored as my_like and the icon is updated. On both success and error a full
 * likes load follows, so the summary gets drawn.
 */
package com.zalberio.aflibrary.newsfeed.adapter

import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.aflibrary.newsfeed.models.Like
import com.zalberio.aflibrary.newsfeed.models.Post

class LikeToggleCallback(private val post: Post,
                         private val adapter: PostAdapter,
                         private val holder: PostAdapter.ViewHolder) : DataCallback<Like>{

    override fun onDataResponse(data: Like?, message: String?) {
        post.my_like = data
        PostAdapter.refreshLikeIcon(adapter, post, holder)
        PostAdapter.reloadLikes(adapter, post, holder)
    }

    override fun onError(errorResponse: ErrorResponse?) {
        PostAdapter.reloadLikes(adapter, post, holder)
    }

}
