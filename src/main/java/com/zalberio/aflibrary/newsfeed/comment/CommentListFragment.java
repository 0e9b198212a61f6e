/*
 * Shows the comments of one post in a pull-to-refresh list and keeps a child paginator in step
 * with the post's paging metadata. The post comes from the host activity's intent extras or from
 * the fragment arguments, both keyed by the Post class name. When the view is built it shows
 * whatever comments the post already carries, and the network is only queried on a
 * pull-to-refresh, whose result replaces the post's comment page and rebuilds the adapter. As a
 * comment callback it also appends a single new comment to the loaded page and raises the total
 * count.
 */
package com.zalberio.aflibrary.newsfeed.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingMeta;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.aflibrary.ColorIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.newsfeed.adapter.CommentAdapter;
import com.zalberio.aflibrary.newsfeed.api.PostCommentRepository;
import com.zalberio.aflibrary.newsfeed.models.Comment;
import com.zalberio.aflibrary.newsfeed.models.CommentListPaging;
import com.zalberio.aflibrary.newsfeed.models.Post;
import com.zalberio.aflibrary.utils.listviewpaginating.PaginatorFragment;

import java.util.ArrayList;
import java.util.List;

public final class CommentListFragment extends Fragment implements DataCallback<Comment> {

    public static final Companion Companion = new Companion();

    /**
     * Post being shown; its comments_data holds the loaded page, which refreshes rewrite and new
     * comments append to. It is null if neither source held a Post.
     */
    private Post post;
    /**
     * Child paginator fragment, or null when the layout has none or it is of another type; both
     * uses check for null.
     */
    private PaginatorFragment paginator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are only read when the activity intent carries no extras
        boolean fromIntent = false;
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Object object = bundle.getSerializable(Post.class.getName());
                    post = object instanceof Post ? (Post) object : null;
                    // Once extras exist, the arguments are skipped even when the extras hold no
                    // Post, which leaves post null.
                    fromIntent = true;
                }
            }
        }
        if (!fromIntent) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                Object object = bundle.getSerializable(Post.class.getName());
                post = object instanceof Post ? (Post) object : null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIdGroupOne.fragmentCommentList, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Fragment fragment = getChildFragmentManager().findFragmentById(ResourceIds.paginatorFragment);
        paginator = fragment instanceof PaginatorFragment ? (PaginatorFragment) fragment : null;

        ((SwipeRefreshLayout) getView().findViewById(ResourceIds.swipeRefreshLayout)).setColorSchemeResources(ColorIds.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        ((SwipeRefreshLayout) getView().findViewById(ResourceIds.swipeRefreshLayout)).setRefreshing(false);
        ((SwipeRefreshLayout) getView().findViewById(ResourceIds.swipeRefreshLayout)).post(() -> {
        });
        ((SwipeRefreshLayout) getView().findViewById(ResourceIds.swipeRefreshLayout)).setOnRefreshListener(this::onRefreshComments);
        // Fills the list from the comments the post already carries; no request is made here, only
        // on refresh.
        updateComments();
    }

    private void loadComments(Post post) {
        ((SwipeRefreshLayout) getView().findViewById(ResourceIds.swipeRefreshLayout)).setRefreshing(true);
        PostCommentRepository repository = new PostCommentRepository(getContext());
        repository.getComments(post, new PagingCallback<Comment>() {
            @Override
            public void onDataPagingResponse(List<? extends Comment> data, PagingLinks links, PagingMeta meta) {
                // The reply can arrive after the view is destroyed, so the spinner is only reset
                // while a view exists.
                View view = getView();
                if (view != null) {
                    ((SwipeRefreshLayout) view.findViewById(ResourceIds.swipeRefreshLayout)).setRefreshing(false);
                }
                // Writes into the fragment's post field, not the parameter; they are the same
                // object when called from onRefreshComments.
                Post current = CommentListFragment.this.post;
                if (current != null) {
                    // The fresh page replaces the previous one outright, so comments appended
                    // locally since the last load give way to the server's list.
                    current.setComments_data(new CommentListPaging());
                    if (current.getComments_data() != null) {
                        // The cast requires the repository to deliver an ArrayList; any other List
                        // type throws ClassCastException.
                        current.getComments_data().setData((ArrayList<Comment>) data);
                        current.getComments_data().setLinks(links);
                        current.getComments_data().setMeta(meta);
                    }
                }

                // Rebuilds the adapter so the list and paginator show the page just stored.
                updateComments();
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                View view = getView();
                if (view != null) {
                    ((SwipeRefreshLayout) view.findViewById(ResourceIds.swipeRefreshLayout)).setRefreshing(false);
                }

            }
        });
    }

    /**
     * Receives one newly created comment. It is appended only when a page was already loaded, and
     * the total goes up by one, so a total of 12 becomes 13 while a null total stays null. The
     * adapter is told to redraw even when the comment is null.
     */
    @Override
    public void onDataResponse(Comment comment, String msg) {
        if (comment != null) {
            if (post != null && post.getComments_data() != null && post.getComments_data().getData() != null) {
                post.getComments_data().getData().add(comment);
            }
            if (post != null && post.getComments_data() != null && post.getComments_data().getMeta() != null) {
                Long t;
                post.getComments_data().getMeta().setTotal(((t =
                        (post.getComments_data() == null || post.getComments_data().getMeta() == null ? null : post.getComments_data().getMeta().getTotal())) == null ? null : t + 1));
            }
            if (paginator != null) {
                paginator.updatePaging(post == null || post.getComments_data() == null ? null : post.getComments_data().getMeta());
            }
        }

        RecyclerView.Adapter<?> adapter = ((RecyclerView) getView().findViewById(ResourceIds.commentsRecyclerView)).getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Errors delivered through this callback are ignored.
     */
    @Override
    public void onError(ErrorResponse errorResponse) {
    }

    /**
     * Refresh handler; without a post nothing is loaded.
     */
    private void onRefreshComments() {
        if (post != null)
            loadComments(post);
    }

    /**
     * Pushes the current paging metadata, or null, to the paginator and installs a new adapter
     * built on the post; with no post the adapter is removed, which leaves the list empty.
     */
    private void updateComments() {
        if (paginator != null) {
            paginator.updatePaging(post == null || post.getComments_data() == null ? null : post.getComments_data().getMeta());
        }
        View view = getView();
        if (view != null && view.findViewById(ResourceIds.commentsRecyclerView) != null) {
            ((RecyclerView) view.findViewById(ResourceIds.commentsRecyclerView)).setAdapter(post == null ? null : new CommentAdapter(getActivity(), post));
        }
    }

    /**
     * Has no members; the private constructor makes the static Companion field the only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
