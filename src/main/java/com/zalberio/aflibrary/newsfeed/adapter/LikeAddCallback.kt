/*
 * Applies the result of adding the user's like. The returned like becomes the post's own like and
 * the icon is redrawn. When a like came back, it is also appended to the loaded likes and counted
 * in the total before the summary is redrawn.
 */
package com.zalberio.aflibrary.newsfeed.adapter

import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.aflibrary.newsfeed.models.Like
import com.zalberio.aflibrary.newsfeed.models.Post

class LikeAddCallback(private val post: Post,
                      private val adapter: PostAdapter,
                      private val holder: PostAdapter.ViewHolder) : DataCallback<Like>{

    override fun onDataResponse(data: Like?, message: String?) {

            // A null result also clears my_like, so the icon goes back to inactive and the list
            // and count stay unchanged.
            post.my_like = data
            PostAdapter.refreshLikeIcon(adapter, post, holder)

            if(data != null) {
                post.likes_data?.data?.add(data)
                // Skipped when likes_data or meta is not loaded; total is forced non-null with
                // !!.
                post.likes_data?.meta?.let { meta -> meta.total = (meta.total!! + 1) }
                PostAdapter.refreshLikeSummary(adapter, post, holder)
            }

    }

    override fun onError(errorResponse: ErrorResponse?) {

    }

}
