/*
 * Finishes a deletion started from the post's options menu. On success the spinner is hidden, the
 * post is removed from the adapter's own list and the whole list is redrawn. On error only the
 * spinner is hidden.
 */
package com.zalberio.aflibrary.newsfeed.adapter

import android.view.View
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.aflibrary.newsfeed.models.Post

class DeletePostCallback(private val holder: PostAdapter.ViewHolder,
                         private  val adapter: PostAdapter,
                         private val post: Post) : DataCallback<String>{

    override fun onDataResponse(data: String?, message: String?) {
        holder.progressBar.visibility = View.GONE
        PostAdapter.getPosts(adapter).remove(post)
        adapter.notifyDataSetChanged()
    }

    override fun onError(errorResponse: ErrorResponse?) {
        holder.progressBar.visibility = View.GONE
    }

}
