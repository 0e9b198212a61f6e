/*
 * Applies a successful like removal locally instead of reloading. It drops the user's like from
 * the loaded list, lowers the total, clears my_like and redraws both the icon and the summary.
 */
package com.zalberio.aflibrary.newsfeed.adapter

import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.aflibrary.newsfeed.models.Post

class LikeRemoveCallback(private val post: Post,
                         private val adapter: PostAdapter,
                         private val holder: PostAdapter.ViewHolder) : DataCallback<String>{

    override fun onDataResponse(data: String?, message: String?) {
        // Matches on my_like's id, which must still be set here because it is cleared below. If
        // nothing matches, null is passed to remove and the list stays unchanged.
        var i = post.likes_data?.data?.filter { x-> x.id == post.my_like?.id }?.firstOrNull()
        post.likes_data?.data?.remove(i)

        // The total is decremented locally rather than reloaded, when meta and its total are
        // present.
        post.likes_data?.meta?.let { meta -> meta.total?.let { meta.total = it - 1 } }
        post.my_like = null
        PostAdapter.refreshLikeIcon(adapter, post, holder)
        PostAdapter.refreshLikeSummary(adapter, post, holder)

    }

    override fun onError(errorResponse: ErrorResponse?) {

    }

}
