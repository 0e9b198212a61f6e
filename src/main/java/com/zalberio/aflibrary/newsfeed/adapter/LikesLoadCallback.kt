/*
 * Receives the paged likes requested by PostAdapter.loadLikes and replaces the post's likes_data
 * with them. It then redraws the summary; updateLikeSummary itself skips the view when the row now
 * shows another post.
 */
package com.zalberio.aflibrary.newsfeed.adapter

import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.aflibrary.newsfeed.models.Like
import com.zalberio.aflibrary.newsfeed.models.LikeListPaging
import com.zalberio.aflibrary.newsfeed.models.Post

class LikesLoadCallback(private val post: Post,
                        private val adapter: PostAdapter,
                        private val holder: PostAdapter.ViewHolder) : PagingCallback<Like>{

    override fun onDataPagingResponse(data: List<Like>?, pagingLinks: PagingLinks?, pagingMeta: PagingMeta?) {

        post.likes_data = LikeListPaging()
        post.likes_data?.data = data as ArrayList<Like>?
        post.likes_data?.links = pagingLinks
        // The summary and the add/remove callbacks count with this meta total, not with the size
        // of the data list.
        post.likes_data?.meta = pagingMeta

        PostAdapter.refreshLikeSummary(adapter, post, holder)

    }

    override fun onError(errorResponse: ErrorResponse?) {

    }

}
