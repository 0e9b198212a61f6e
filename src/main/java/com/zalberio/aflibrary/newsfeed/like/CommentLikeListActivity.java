package com.zalberio.aflibrary.newsfeed.like;

import com.zalberio.aflibrary.newsfeed.api.CommentLikeRepository;
import com.zalberio.aflibrary.newsfeed.api.contracts.PostLikeActions;
import com.zalberio.aflibrary.newsfeed.models.Comment;

import java.io.Serializable;

/**
 * Who liked the comment passed under Comment's class name.
 */
public final class CommentLikeListActivity extends LikeListActivity {

    @Override
    protected PostLikeActions createLikeActions() {
        Serializable extra = getIntent().getSerializableExtra(Comment.class.getName());
        return extra instanceof Comment ? new CommentLikeRepository(this, (Comment) extra) : null;
    }
}
