/*
 * A RecyclerView adapter over a list of posts that it holds by reference. Each bind fills a row
 * from its Post, wires the row's click listeners and starts two requests: one for comments, and
 * one for the user's own like, which in turn starts a likes load. The callback classes in this
 * package write the results back onto the shared Post and reach the adapter's private members
 * through its companion object. The holder's boundPost field lets a response that arrives after
 * the row was recycled update only the model. Edit and delete go through PostMenuClickListener.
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
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.extensions.loadImageUrl
import com.zalberio.afcommonlibrary.models.User
import com.zalberio.afcommonlibrary.models.UserPrefs
import com.zalberio.afcommonlibrary.utils.imgs.CircularImageView
import com.zalberio.aflibrary.DrawableIds
import com.zalberio.aflibrary.MenuLayouts
import com.zalberio.aflibrary.ResourceIdGroupTwo
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.bindings.ItemPostBinding
import com.zalberio.aflibrary.newsfeed.api.PostCommentRepository
import com.zalberio.aflibrary.newsfeed.api.PostLikeService
import com.zalberio.aflibrary.newsfeed.comment.CommentListActivity
import com.zalberio.aflibrary.newsfeed.like.PostLikeListActivity
import com.zalberio.aflibrary.newsfeed.models.Like
import com.zalberio.aflibrary.newsfeed.models.Post
import com.zalberio.aflibrary.newsfeed.post.PostImagePreviewActivity
import com.zalberio.aflibrary.profile.ProfileFragment
import com.zalberio.aflibrary.views.helpers.AvatarBinder
import java.util.Calendar

/**
 * context is nullable, but the navigation methods cast it to Activity and showPostMenu forces it
 * non-null, so these need an Activity context. DeletePostCallback changes postList in place
 * through getPosts.
 */
class PostAdapter(private val context: Context?,
                  private val postList: ArrayList<Post>) : RecyclerView.Adapter<PostAdapter.ViewHolder>() {

    /**
     * Caches the binding's views so binds don't look them up again. It is an inner class, so each
     * holder keeps a reference to its adapter.
     */
    inner class ViewHolder(binding: ItemPostBinding) : RecyclerView.ViewHolder(binding.root) {
        val titleTextView: TextView = binding.titleTextView
        val bodyTextView: TextView = binding.bodyTextView
        val userPhotoView : CircularImageView = binding.userPhotoImageView
        val userNameTextView: TextView =binding.userNameTextView
        val postImageView: ImageView = binding.postImageView
        val emojiLikeTextView: TextView = binding.emojiLikeTextView
        val agoTimeTextView: TextView = binding.agoTimeTextView
        val optionsTextView: TextView = binding.textViewOptions
        val progressBar : ProgressBar = binding.progressBar
        val showLikesInfoTextView: TextView = binding.showTotalLikesInfoTextView
        val totalCommentsTextView: TextView = binding.totalCommentsTextView
        val commentsButton : ImageButton = binding.commentsImageButton
        val myLikeButton : ImageButton = binding.myLikeImageButton
        /**
         * The post this row currently shows. The refresh methods and CommentsLoadCallback compare
         * it by identity, so a response for a post the row no longer shows does not overwrite the
         * row.
         */
        var boundPost: Post? = null

        override fun toString(): String {
            return super.toString() + " '" + bodyTextView.text + "'"
        }

    }

    /**
     * Holders are reused, so each bind sets every optional view to VISIBLE or GONE and replaces
     * each listener so it captures the current post. Each bind also sends fresh comment and like
     * requests, with nothing cached between binds.
     */
    override fun onBindViewHolder(holder: PostAdapter.ViewHolder, position: Int) {
        val post:Post = postList[position]
        AvatarBinder.loadUserPhoto(
            holder.userPhotoView, post.user,
            true,
            null
        )

        holder.userPhotoView.setOnClickListener {
            openUserProfile(post)
        }

        holder.userNameTextView.setOnClickListener {
            openUserProfile(post)
        }

        holder.userNameTextView.text =  post.user?.getFullName()
        // The flag-taking Html.fromHtml exists only from API 24 (N); older devices fall back to
        // the deprecated one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            holder.emojiLikeTextView.text = Html.fromHtml(context?.getString(ResourceIdGroupTwo.likeEmoji), Html.FROM_HTML_MODE_LEGACY)
        else
            @Suppress("DEPRECATION")
            holder.emojiLikeTextView.text = Html.fromHtml(context?.getString(ResourceIdGroupTwo.likeEmoji))

        holder.emojiLikeTextView.setOnClickListener {
            openLikeList(post)
        }

        holder.showLikesInfoTextView.setOnClickListener {
            openLikeList(post)
        }

        holder.totalCommentsTextView.setOnClickListener {
            openCommentList(post)
        }

        holder.commentsButton.setOnClickListener {
            openCommentList(post)
        }

        // A null date leaves the text empty.
        var dateText = post.created_at?.let {
            // The time is relative to the device clock when the row is bound. For example, a post
            // created 90 seconds earlier renders as about one minute ago, with seconds as the
            // smallest unit shown.
            DateUtils.getRelativeTimeSpanString(
                    it.time,
                    Calendar.getInstance().getTimeInMillis(),
                    DateUtils.SECOND_IN_MILLIS
            )
        }
        holder.agoTimeTextView.text = dateText

        // A whitespace-only title passes isNullOrEmpty, so it shows as a visible but empty view
        // after trimming. The body below follows the same rule.
        if(!post.title.isNullOrEmpty()) {
            holder.titleTextView.text = post.title!!.trim()
            holder.titleTextView.visibility = View.VISIBLE
        }
        else
            holder.titleTextView.visibility = View.GONE

        if(!post.body.isNullOrEmpty()) {
            holder.bodyTextView.text = post.body!!.trim()
            holder.bodyTextView.visibility = View.VISIBLE
        }
        else
            holder.bodyTextView.visibility = View.GONE

        if(!post.image_url.isNullOrEmpty()) {
            // The spinner is shown before the load starts, and ImageLoadCallback hides it on
            // either outcome.
            holder.progressBar.visibility = View.VISIBLE
            holder.postImageView.loadImageUrl(
                post.image_url,
                ImageLoadCallback(holder)
            )

            holder.postImageView.setOnClickListener{
                openImagePreview(post)
            }

            holder.postImageView.visibility = View.VISIBLE
        }
        else
            holder.postImageView.visibility = View.GONE

        holder.optionsTextView.setOnClickListener{
            showPostMenu(post, holder)
        }

        // Set before the requests below start, so that any callback compares against this post and
        // not the one the holder showed before.
        holder.boundPost = post
        loadComments(post, holder)
        // Fetches the user's own like. LikeToggleCallback then calls loadLikes, so the likes
        // summary appears only after both requests have returned.
        sendLikeRequest(post, holder)

        // With no own like, the click adds one. Otherwise toggleLike runs, and it only removes the
        // existing like.
        holder.myLikeButton.setOnClickListener {
            if(post.my_like == null)
                addLike(post, holder)
            else
                toggleLike(post, holder)
        }

    }

    private fun toggleLike(post: Post, holder: ViewHolder) {
        var postLikeService = PostLikeService(context, post)
        postLikeService.removeLike(post.my_like, LikeRemoveCallback(post, this, holder))
    }

    private fun loadComments(post: Post, holder: ViewHolder) {
        var postCommentRepository = PostCommentRepository(context)
        postCommentRepository.getComments(post, CommentsLoadCallback(post, holder, this))
    }

    private fun loadLikes(post: Post, holder: ViewHolder) {
        var postLikeService = PostLikeService(context, post)
        postLikeService.getLikes(LikesLoadCallback(post, this, holder))
    }

    private fun sendLikeRequest(post: Post, holder: ViewHolder) {
        var postLikeService = PostLikeService(context, post)
        postLikeService.getMyLike(LikeToggleCallback(post, this, holder))
    }

    /**
     * The post travels as an intent extra keyed by the Post class name. Results go to the hosting
     * Activity under request code 814. openCommentList uses 813, the same code
     * PostMenuClickListener uses for the edit screen.
     */
    private fun openLikeList(post: Post) {
        val i = Intent(context, PostLikeListActivity::class.java)
        i.putExtra(Post::class.java.name, post)
        (context as Activity).startActivityForResult(i, 814)
    }

    private fun openCommentList(post: Post) {
        val i = Intent(context, CommentListActivity::class.java)
        i.putExtra(Post::class.java.name, post)
        (context as Activity).startActivityForResult(i, 813)
    }

    private fun openImagePreview(post: Post) {
        val i = Intent(context, PostImagePreviewActivity::class.java)
        i.putExtra(Post::class.java.name, post)
        (context as Activity).startActivity(i)
    }

    /**
     * The icon depends only on whether my_like is set. A recycled row that now shows another post
     * is left untouched.
     */
    private fun updateLikeIcon(post: Post, holder: ViewHolder) {
        if(holder.boundPost !== post)
            return
        if(post.my_like == null)
            holder.myLikeButton.setImageResource(DrawableIds.likeInactive)
        else
            holder.myLikeButton.setImageResource(DrawableIds.likeActive)
    }

    /**
     * Edit and delete are removed unless the stored user id equals the author's id. This needs a
     * non-null context and a non-null post.user.
     */
    private fun showPostMenu(post: Post, holder: ViewHolder) {
        val optionsPopupMenu = PopupMenu(context!!, holder.optionsTextView)
        optionsPopupMenu.inflate(MenuLayouts.postOptions)
        var userPref = UserPrefs.Companion!!.get(context)
        if(userPref?.userId != post.user!!.id) {
            optionsPopupMenu.menu.removeItem(ResourceIds.editPost)
            optionsPopupMenu.menu.removeItem(ResourceIds.deletePost)
        }

        optionsPopupMenu.setOnMenuItemClickListener(PostMenuClickListener(post, holder, this))
        optionsPopupMenu.show()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostAdapter.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val binding = ItemPostBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = postList.size

    /**
     * Opens the author's profile through the shared launcher. The User object is passed as a
     * Serializable keyed by its class name.
     */
    private fun openUserProfile(post: Post) {
        val params = Bundle()
        params.putSerializable(User::class.java.name, post.user)
        CommonActivity.launcher.launch(
            context as Activity?,
            ProfileFragment::class.java,
            params,
            0,
            true
        )
    }

    /**
     * Worked cases: a total of 5 with no own like gives "5 " plus the likes string. With an own
     * like, a total of 1 gives "You", 2 gives "You and 1 other" and 5 gives "You and 4 others". A
     * total of 0 gives the no-likes string. If likes_data or its meta is missing, the text keeps
     * whatever it showed before.
     */
    private fun updateLikeSummary(post:Post, holder: ViewHolder) {
        var body: String? = ""
        if(holder.boundPost !== post)
            return
        if(post.likes_data != null && post.likes_data!!.meta != null) {
            if(post.likes_data!!.meta!!.total > 0) {
                if (post.my_like == null)
                    body = "${post.likes_data!!.meta!!.total} ${context?.getString(ResourceIdGroupTwo.likes)}"
                else {
                    if (post.likes_data!!.meta!!.total == 1L)
                        body = "You"
                    else if (post.likes_data!!.meta!!.total == 2L)
                        body = "You and 1 other"
                    else
                        body = "You and ${(post.likes_data!!.meta!!.total - 1)} others"
                }
            }
            else
                body = context?.getString(ResourceIdGroupTwo.noLikes)
            holder.showLikesInfoTextView.setText(body)
        }
    }

    /**
     * Each click builds a new Like carrying a fixed HTML emoji code. LikeAddCallback then applies
     * the server's result.
     */
    private fun addLike(post: Post, holder: ViewHolder) {
        var like = Like()
        like.emoji_html_code = "&#x1F44D;"
        var postLikeService = PostLikeService(context, post)
        postLikeService.addLike(like, LikeAddCallback(post, this, holder))
    }

    // Access to private members for the callback classes
    companion object {
        /**
         * LikeToggleCallback calls this after both success and error, so a likes load always
         * follows the own-like lookup.
         */
        fun reloadLikes(postAdapter: PostAdapter, post:Post, holder: ViewHolder) {
            postAdapter.loadLikes(post, holder)
        }

        fun refreshLikeIcon(postAdapter: PostAdapter, post:Post, holder: ViewHolder) {
            postAdapter.updateLikeIcon(post, holder)
        }

        fun refreshLikeSummary(postAdapter: PostAdapter, post:Post, holder: ViewHolder) {
            postAdapter.updateLikeSummary(post, holder)
        }

        /**
         * Returns the adapter's own list, not a copy, so removing an item from it changes the
         * adapter's data once it is notified.
         */
        fun getPosts(adapter: PostAdapter): ArrayList<Post> {
            return adapter.postList
        }

        fun getContext(adapter: PostAdapter): Context? {
            return adapter.context
        }
    }
}
