package com.zalberio.aflibrary.newsfeed.like;

import com.zalberio.aflibrary.newsfeed.api.PostLikeService;
import com.zalberio.aflibrary.newsfeed.api.contracts.PostLikeActions;
import com.zalberio.aflibrary.newsfeed.models.Post;

import java.io.Serializable;

/**
 * Who liked the post passed under Post's class name.
 */
public final class PostLikeListActivity extends LikeListActivity {

    @Override
    protected PostLikeActions createLikeActions() {
        Serializable extra = getIntent().getSerializableExtra(Post.class.getName());
        return extra instanceof Post ? new PostLikeService(this, (Post) extra) : null;
    }
}
