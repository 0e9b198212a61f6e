package com.zalberio.aflibrary.newsfeed.like;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingMeta;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.StringIds;
import com.zalberio.aflibrary.newsfeed.api.contracts.PostLikeActions;
import com.zalberio.aflibrary.newsfeed.models.Like;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists who liked an item, by name. Subclasses say which item's likes to load.
 */
public abstract class LikeListActivity extends AppCompatActivity implements PagingCallback<Like> {

    /** The like actions of the liked item, or null when the intent carries none. */
    protected abstract PostLikeActions createLikeActions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLikeList);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(StringIds.likesTitle));
        }
        PostLikeActions likeActions = createLikeActions();
        if (likeActions != null) {
            findViewById(ResourceIds.progressBar).setVisibility(View.VISIBLE);
            likeActions.getLikes(this);
        }
    }

    @Override
    public void onDataPagingResponse(List<? extends Like> data, PagingLinks pagingLinks, PagingMeta meta) {
        findViewById(ResourceIds.progressBar).setVisibility(View.GONE);
        ArrayList<String> names = new ArrayList<>();
        if (data != null) {
            for (Like like : data) {
                names.add(like.getUser() == null ? "" : like.getUser().getFullName());
            }
        }
        ((ListView) findViewById(ResourceIds.likesListView)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onError(ErrorResponse error) {
        findViewById(ResourceIds.progressBar).setVisibility(View.GONE);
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
