package com.zalberio.aflibrary.newsfeed.comment;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.StringIds;

/**
 * The comments of the post passed under Post's class name, with the form to write one below them.
 * Both fragments read the post from this activity's intent; a sent comment is handed to the list.
 */
public final class CommentListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityCommentList);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(StringIds.commentsTitle));
        }
        CommentListFragment listFragment;
        CreateCommentFragment createFragment;
        if (savedInstanceState == null) {
            listFragment = new CommentListFragment();
            createFragment = new CreateCommentFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(ResourceIds.commentListContainer, listFragment)
                    .replace(ResourceIds.createCommentContainer, createFragment)
                    .commitNow();
        } else {
            listFragment = (CommentListFragment) getSupportFragmentManager().findFragmentById(ResourceIds.commentListContainer);
            createFragment = (CreateCommentFragment) getSupportFragmentManager().findFragmentById(ResourceIds.createCommentContainer);
        }
        if (createFragment != null) {
            createFragment.setListener(listFragment);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
