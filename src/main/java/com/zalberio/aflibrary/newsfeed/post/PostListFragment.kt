package com.zalberio.aflibrary.newsfeed.post

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.aflibrary.LayoutIds
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.newsfeed.adapter.PostAdapter
import com.zalberio.aflibrary.newsfeed.api.contracts.UserPostsActions
import com.zalberio.aflibrary.newsfeed.models.Post

/**
 * Pages of posts from the given source (the whole feed or one user's posts) in a card list. The
 * next page loads when the list is scrolled to its end. Hosts forward their activity results here:
 * 812 (post created), 813 (post edited or comments changed) and 814 (likes changed).
 */
class PostListFragment : Fragment(), PagingCallback<Post> {

    // Held in a field rather than in the arguments: the sources keep a Context and cannot be
    // restored from a saved bundle.
    private var source: UserPostsActions? = null
    private val posts = ArrayList<Post>()
    private var pagingLinks: PagingLinks? = null
    private var loading = false
    private var adapter: PostAdapter? = null

    companion object {
        fun newInstance(source: UserPostsActions): PostListFragment {
            return PostListFragment().apply {
                this.source = source
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragmentPostList, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(ResourceIds.postsRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        adapter = PostAdapter(activity, posts)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // One direction check is enough: the list cannot scroll further down at its end.
                if (!recyclerView.canScrollVertically(1)) loadNextPage()
            }
        })
        reload()
    }

    /** Starts again from the first page. */
    fun reload() {
        posts.clear()
        adapter?.notifyDataSetChanged()
        pagingLinks = null
        loading = false
        loadNextPage()
    }

    private fun loadNextPage() {
        val source = this.source ?: return
        // A page without a next link ends the list; the source then answers with onError.
        if (loading || (pagingLinks != null && pagingLinks?.next == null)) return
        loading = true
        view?.findViewById<ProgressBar>(ResourceIds.progressBar)?.visibility = View.VISIBLE
        source.loadUserPosts(pagingLinks, this)
    }

    override fun onDataPagingResponse(data: List<Post>?, pagingLinks: PagingLinks?, meta: PagingMeta?) {
        loading = false
        view?.findViewById<ProgressBar>(ResourceIds.progressBar)?.visibility = View.GONE
        this.pagingLinks = pagingLinks
        if (data != null) {
            posts.addAll(data)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onError(error: ErrorResponse?) {
        loading = false
        view?.findViewById<ProgressBar>(ResourceIds.progressBar)?.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A saved post changes the list itself, so it is loaded again from the first page.
            812, 813 -> if (resultCode == Activity.RESULT_OK) reload() else adapter?.notifyDataSetChanged()
            // Rebinding the cards fetches their like and comment counts again.
            814 -> adapter?.notifyDataSetChanged()
        }
    }
}
