/*
 * Displays one Post's comments in a RecyclerView, binding each row's author, body, relative time
 * and like state. Every bind starts an asynchronous chain: the viewer's own like is fetched, then
 * the comment's like list, and both results are written into the shared Comment object. Liking,
 * unliking and deleting also update that same Comment or the Post's comment list in place.
 * Callbacks refresh a row only if its holder is still bound to the same Comment, because
 * RecyclerView may have reused the holder for another position by the time a response arrives.
 */
package com.zalberio.aflibrary.newsfeed.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.models.User
import com.zalberio.afcommonlibrary.models.UserPrefs
import com.zalberio.afcommonlibrary.utils.imgs.CircularImageView
import com.zalberio.aflibrary.ColorIds
import com.zalberio.aflibrary.MenuLayouts
import com.zalberio.aflibrary.ResourceIdGroupTwo
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.bindings.ItemCommentBinding
import com.zalberio.aflibrary.newsfeed.api.CommentLikeRepository
import com.zalberio.aflibrary.newsfeed.api.PostCommentRepository
import com.zalberio.aflibrary.newsfeed.like.CommentLikeListActivity
import com.zalberio.aflibrary.newsfeed.models.Comment
import com.zalberio.aflibrary.newsfeed.models.Like
import com.zalberio.aflibrary.newsfeed.models.LikeListPaging
import com.zalberio.aflibrary.newsfeed.models.Post
import com.zalberio.aflibrary.profile.ProfileFragment
import com.zalberio.aflibrary.views.helpers.AvatarBinder
import java.util.Calendar

/**
 * Rows come straight from post.comments_data.data, so the item count and binding both read that
 * list, and deletions change it in place.
 */
internal class CommentAdapter(private val context: Context?, private val post: Post) : RecyclerView.Adapter<CommentAdapter.CommentViewHolder>() {
    inner class CommentViewHolder internal constructor(binding: ItemCommentBinding) : RecyclerView.ViewHolder(binding.root) {
        val userPhotoImageView: CircularImageView
        val optionsTextView: TextView
        val userNameTextView: TextView
        val agoTimeTextView: TextView
        val bodyTextView: TextView
        val myLikeTextView: TextView
        val showTotalLikesInfoTextView: TextView
        val emojiLikeTextView: TextView
        val progressBar: ProgressBar
        /**
         * Set on every bind; asynchronous callbacks compare it by identity to their own Comment
         * before touching the views.
         */
        var boundComment: Comment? = null
        /**
         * Appends the row's current body text in quotes to the default description.
         */
        override fun toString(): String {
            return super.toString() + " '" + bodyTextView.text + "'"
        }

        init {
            userPhotoImageView = binding.userPhotoImageView
            optionsTextView = binding.textViewOptions
            agoTimeTextView = binding.agoTimeTextView
            bodyTextView = binding.bodyTextView
            userNameTextView = binding.userNameTextView
            emojiLikeTextView = binding.emojiLikeTextView
            showTotalLikesInfoTextView = binding.showTotalLikesInfoTextView
            myLikeTextView = binding.myLikeTextView
            progressBar = binding.progressBar
        }
    }

    /**
     * Only removes a like; the click handler calls this only when my_like is set. On success it
     * drops the matching like from the loaded list, lowers the total (for example 3 to 2), clears
     * my_like and refreshes the row. On error nothing changes.
     */
    private fun toggleLike(comment: Comment, holder: CommentViewHolder) {
        val commentLikeRepository = CommentLikeRepository(context, comment)
        commentLikeRepository.removeLike(comment.my_like, object : DataCallback<String?> {
            override fun onDataResponse(data: String?, message: String?) {
                // Matches by id against my_like, which the server returned separately, rather than
                // by object identity.
                val like = comment.likes_data?.data?.firstOrNull {
                    it.id == comment.my_like?.id
                }
                comment.likes_data?.data?.remove(like)
                comment.likes_data?.meta?.let { meta -> meta.total = meta.total - 1L }
                comment.my_like = null
                updateLikeColor(comment, holder)
                updateLikeSummary(comment, holder)
            }

            override fun onError(errorResponse: ErrorResponse?) {}
        })
    }

    /**
     * Replaces likes_data with a fresh LikeListPaging each time, so likes added earlier in memory
     * are overwritten by the server's page.
     */
    private fun loadLikes(comment: Comment, holder: CommentViewHolder) {
        CommentLikeRepository(context, comment).getLikes(object : PagingCallback<Like> {
            override fun onDataPagingResponse(data: List<Like>?, links: PagingLinks?, meta: PagingMeta?) {
                comment.likes_data = LikeListPaging()
                comment.likes_data?.apply {
                    this.data = data as ArrayList<Like>?
                    this.links = links
                    this.meta = meta
                }
                updateLikeSummary(comment, holder)
            }

            override fun onError(it: ErrorResponse?) {}
        })
    }

    /**
     * The like list is loaded after my_like is known, whether that fetch succeeds or fails, so the
     * summary's "You" wording sees the viewer's like when it exists.
     */
    private fun fetchMyLike(comment: Comment, holder: CommentViewHolder) {
        CommentLikeRepository(context, comment).getMyLike(object : DataCallback<Like?> {
            override fun onDataResponse(data: Like?, message: String?) {
                comment.my_like = data
                updateLikeColor(comment, holder)
                loadLikes(comment, holder)
            }

            override fun onError(it: ErrorResponse?) {
                loadLikes(comment, holder)
            }
        })
    }

    /**
     * Passes the Comment as an extra keyed by its class name; the context must be an Activity for
     * the cast to succeed.
     */
    private fun openLikeList(comment: Comment) {
        val likeListIntent = Intent(context, CommentLikeListActivity::class.java)
        likeListIntent.putExtra(Comment::class.java.name, comment)
        (context as Activity).startActivityForResult(likeListIntent, 814)
    }

    private fun updateLikeColor(comment: Comment, holder: CommentViewHolder) {
        // Drops stale results when the holder now shows a different comment.
        if (holder.boundComment !== comment) return
        if (comment.my_like != null) {
            holder.myLikeTextView.setTextColor(ContextCompat.getColor(context!!, ColorIds.likedText))
        } else {
            holder.myLikeTextView.setTextColor(ContextCompat.getColor(context!!, ColorIds.defaultText))
        }
    }

    private fun showOptionsMenu(holder: CommentViewHolder, comment: Comment) {
        val popup = PopupMenu(context!!, holder.optionsTextView)
        popup.inflate(MenuLayouts.commentOptions)
        val userId = UserPrefs.Companion!!.get(context)?.userId
        // Only the author of the comment may delete it
        if (userId != comment.user!!.id) {
            popup.menu.removeItem(ResourceIds.deleteComment)
        }
        // Returns true only for the delete item, marking it handled; every other item falls
        // through with false.
        popup.setOnMenuItemClickListener { item ->
            if (item.itemId == ResourceIds.deleteComment) {
                holder.progressBar.visibility = View.VISIBLE
                // The progress bar stays visible while the delete request runs. On success the
                // comment is removed from the Post's list, and every row is rebound, which starts
                // new like fetches for each visible row.
                PostCommentRepository(context).deleteComment(post, comment, object : DataCallback<String?> {
                    override fun onDataResponse(data: String?, message: String?) {
                        holder.progressBar.visibility = View.VISIBLE
                        holder.progressBar.visibility = View.GONE
                        post.comments_data?.data?.remove(comment)
                        notifyDataSetChanged()
                    }

                    override fun onError(it: ErrorResponse?) {
                        holder.progressBar.visibility = View.GONE
                    }
                })
                return@setOnMenuItemClickListener true
            }
            false
        }
        popup.show()
    }

    private fun openUserProfile(comment: Comment) {
        val bundle = Bundle()
        bundle.putSerializable(User::class.java.name, comment.user)
        CommonActivity.launcher.launch(context as Activity?, ProfileFragment::class.java, bundle, 0, true)
    }

    /**
     * Example: total 3 with my_like set gives "You and 2 others"; total 1 gives "You"; total 4
     * without my_like gives "4" plus the likesSuffix string; total 0 gives the noLikes string. If
     * meta is null, the text is left as it was.
     */
    private fun updateLikeSummary(comment: Comment, holder: CommentViewHolder) {
        if (holder.boundComment !== comment) return
        val meta = comment.likes_data?.meta
        meta?.let {
            var showTotalLike: String?
            if (meta.total > 0) {
                if (comment.my_like != null) {
                    showTotalLike = if (meta.total == 1L) {
                        "You"
                    } else if (meta.total == 2L) {
                        "You and 1 other"
                    } else {
                        "You and " + (meta.total - 1L) + " others"
                    }
                } else {
                    showTotalLike = meta.total.toString() + " " + context?.getString(ResourceIdGroupTwo.likesSuffix)
                }
            } else {
                showTotalLike = context?.getString(ResourceIdGroupTwo.noLikes)
            }
            holder.showTotalLikesInfoTextView.text = showTotalLike
        }
    }

    /**
     * boundComment is assigned before fetchMyLike starts, so the callbacks' identity checks match
     * this bind.
     */
    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val comment = post.comments_data?.data?.get(position)!!
        holder.boundComment = comment
        AvatarBinder.loadUserPhoto(holder.userPhotoImageView, comment.user, false, null)
        holder.userPhotoImageView.setOnClickListener { openUserProfile(comment) }
        holder.userNameTextView.setOnClickListener { openUserProfile(comment) }
        holder.userNameTextView.text = comment.user?.fullName
        holder.bodyTextView.text = comment.body
        // A null created_at leaves the text null; otherwise the time is shown relative to now,
        // with a resolution of seconds.
        holder.agoTimeTextView.text = comment.created_at?.let {
            DateUtils.getRelativeTimeSpanString(it.time, Calendar.getInstance().timeInMillis, DateUtils.SECOND_IN_MILLIS)
        }
        holder.optionsTextView.setOnClickListener { showOptionsMenu(holder, comment) }
        fetchMyLike(comment, holder)
        holder.emojiLikeTextView.setOnClickListener { openLikeList(comment) }
        holder.showTotalLikesInfoTextView.setOnClickListener { openLikeList(comment) }
        // From API 24 the flagged fromHtml overload is used; older versions fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.emojiLikeTextView.text = Html.fromHtml(context?.getString(ResourceIdGroupTwo.likeEmojiHtml), Html.FROM_HTML_MODE_LEGACY)
        } else {
            holder.emojiLikeTextView.text = Html.fromHtml(context?.getString(ResourceIdGroupTwo.likeEmojiHtml))
        }
        // The same view adds a like when none exists and removes it otherwise.
        holder.myLikeTextView.setOnClickListener {
            if (comment.my_like == null) likeWithEmoji(comment, holder) else
                toggleLike(comment, holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        return CommentViewHolder(ItemCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int {
        // Requires comments_data.data to be present, otherwise the non-null assertion throws.
        return post.comments_data?.data?.size!!
    }

    /**
     * Sends a like with a fixed emoji HTML code. On success my_like is always replaced with the
     * response. The list and total change only when the response is non-null and likes_data is
     * already loaded, for example total 0 becomes 1 and the summary then reads "You".
     */
    private fun likeWithEmoji(comment: Comment, holder: CommentViewHolder) {
        val like = Like()
        like.emoji_html_code = "&#x1F44D;"
        CommentLikeRepository(context, comment).addLike(like, object : DataCallback<Like?> {
            override fun onDataResponse(data: Like?, message: String?) {
                comment.my_like = data
                updateLikeColor(comment, holder)
                if (data != null) {
                    comment.likes_data?.data?.add(data)
                    comment.likes_data?.meta?.let { meta -> meta.total = meta.total + 1L }
                    updateLikeSummary(comment, holder)
                }
            }

            override fun onError(errorResponse: ErrorResponse?) {}
        })
    }

}
