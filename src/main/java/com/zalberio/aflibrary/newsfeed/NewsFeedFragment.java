/*
 * Hosts the post list inside this news feed screen. When the view is created it builds a
 * PostListFragment backed by a new PostPagingRepository, places it in the postContainer through
 * the child fragment manager, and keeps a reference so that activity results can be forwarded to
 * it.
 */
package com.zalberio.aflibrary.newsfeed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.newsfeed.api.PostPagingRepository;
import com.zalberio.aflibrary.newsfeed.post.PostListFragment;

import kotlin.jvm.internal.Intrinsics;

public final class NewsFeedFragment extends Fragment {
    private PostListFragment postFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive at this parent, so they are passed on to the child list. Before
        // onViewCreated has run there is no child, and the result is dropped.
        PostListFragment postListFragment = this.postFragment;
        if (postListFragment != null) {
            postListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(LayoutIds.fragmentNewsFeed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Each new view gets a new child and a new repository built from the host activity.
        this.postFragment = PostListFragment.Companion.newInstance(new PostPagingRepository(getActivity()));
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "childFragmentManager.beginTransaction()");
        // replace swaps out any child already in the container, so a recreated view does not stack
        // a second list on top of the first.
        transaction.replace(ResourceIds.postContainer, this.postFragment);
        transaction.commit();
    }
}
