/*
 * Shows a post's image on a screen of its own. onCreate inflates the preview layout, enables the
 * up arrow and sets the title. It then takes the Post from the launching intent and loads its
 * image_url into a TouchImageView. Tapping the up arrow finishes the activity, which returns to
 * whatever launched it.
 */
package com.zalberio.aflibrary.newsfeed.post;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Callback;
import com.zalberio.afcommonlibrary.extensions.ImageViewExtensionsKt;
import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.StringIds;
import com.zalberio.aflibrary.newsfeed.models.Post;
import com.zalberio.aflibrary.utils.views.TouchImageView;

import java.io.Serializable;

public final class PostImagePreviewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.postImagePreview);
        ActionBar homeActionBar = getSupportActionBar();
        if (homeActionBar != null) {
            homeActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The support action bar is fetched again and null-checked on its own; both steps do
        // nothing when the theme provides no action bar.
        ActionBar titleActionBar = getSupportActionBar();
        if (titleActionBar != null) {
            titleActionBar.setTitle(getString(StringIds.postImagePreviewTitle));
        }
        // The extra is looked up under the Post class name. If it is missing or holds another
        // type, post becomes null and a null URL is passed to the loader instead of failing here.
        Serializable serializableExtra = getIntent().getSerializableExtra(Post.class.getName());
        Post post = serializableExtra instanceof Post ? (Post) serializableExtra : null;
        TouchImageView previewImageView = (TouchImageView) findViewById(ResourceIds.previewImageView);
        // Load results are ignored
        ImageViewExtensionsKt.loadImageUrl(previewImageView, post != null ? post.getImage_url() : null, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is consumed; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
