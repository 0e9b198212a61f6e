/*
 * Handles the post options menu. Edit opens the post editor and waits for a result. Delete shows
 * the row's spinner and asks PostService to delete the post, and DeletePostCallback removes it and
 * hides the spinner. Handled items return true; any other id returns false so the menu can treat
 * the click as unhandled.
 */
package com.zalberio.aflibrary.newsfeed.adapter

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.newsfeed.api.PostService
import com.zalberio.aflibrary.newsfeed.models.Post
import com.zalberio.aflibrary.newsfeed.post.CreateOrEditPostActivity

class PostMenuClickListener(private val post: Post,
                            private val holder: PostAdapter.ViewHolder,
                            private val adapter: PostAdapter) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            ResourceIds.editPost -> {
                // The adapter's context must be an Activity for the cast on the next call, which
                // uses request code 813, the same one openCommentList uses.
                val i = Intent(PostAdapter.getContext(adapter), CreateOrEditPostActivity::class.java)
                i.putExtra(Post::class.java.name, post)
                (PostAdapter.getContext(adapter) as Activity).startActivityForResult(i, 813)
            }
            ResourceIds.deletePost -> {
                // The spinner stays visible until DeletePostCallback hides it on success or error.
                holder.progressBar.visibility = View.VISIBLE
                var postService = PostService(PostAdapter.getContext(adapter))
                postService.deletePost(post, DeletePostCallback(holder, adapter, post))
            }
            else -> return false
        }
        return true
    }

}
