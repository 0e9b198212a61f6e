/*
 * Stores a freshly loaded page of comments on its Post and, if the row still shows that post,
 * writes the comment total into the row's counter. PostAdapter.loadComments creates one per bind,
 * so every bind replaces the post's comment data.
 */
package com.zalberio.aflibrary.newsfeed.adapter

import android.content.Context
import android.widget.TextView
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.aflibrary.ResourceIdGroupTwo
import com.zalberio.aflibrary.newsfeed.models.Comment
import com.zalberio.aflibrary.newsfeed.models.CommentListPaging
import com.zalberio.aflibrary.newsfeed.models.Post

class CommentsLoadCallback(private val post: Post,
                           private val holder: PostAdapter.ViewHolder,
                           private val adapter: PostAdapter) : PagingCallback<Comment>{

    override fun onDataPagingResponse(data: List<Comment>?, pagingLinks: PagingLinks?, pagingMeta: PagingMeta?) {

        // A new paging object replaces any earlier one, so each response overwrites the previous
        // comments, links and meta together.
        post.comments_data = CommentListPaging()
        post.comments_data?.data = data as ArrayList<Comment>?
        post.comments_data?.links = pagingLinks
        post.comments_data?.meta = pagingMeta
        var count = pagingMeta?.total
        var text: TextView = holder.totalCommentsTextView
        var context: Context? = PostAdapter.getContext(adapter)

        // Identity check: once the holder has been rebound to another post, only the model is
        // updated. A null total leaves the text as it was.
        if(count != null && holder.boundPost === post) {
            // For example, a total of 3 shows "3 " followed by the comments string, and a total of
            // 0 shows the no-comments string instead.
            if (count!! > 0)
                text.text = "${count} ${context?.getString(ResourceIdGroupTwo.comments)}"
            else
                text.text = context?.getString(ResourceIdGroupTwo.noComments)
        }
    }

    override fun onError(errorResponse: ErrorResponse?) {

    }

}
