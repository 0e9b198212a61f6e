package com.zalberio.aflibrary.newsfeed.post;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.extensions.ImageViewExtensionsKt;
import com.zalberio.afcommonlibrary.ui.fragments.FragmentCreator;
import com.zalberio.afcommonlibrary.util.ErrorDisplay;
import com.zalberio.afcommonlibrary.util.ToastHelper;
import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.StringIds;
import com.zalberio.aflibrary.newsfeed.api.PostService;
import com.zalberio.aflibrary.newsfeed.models.Post;

import java.io.File;
import java.io.Serializable;

/**
 * Form to write a new post or edit the one passed under Post's class name: title, body and an
 * optional image. The saved post goes back to the caller as RESULT_OK with the same extra.
 */
public final class CreateOrEditPostActivity extends AppCompatActivity {
    private static final int PICK_IMAGE_REQUEST = 815;

    private Post post;
    private File image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityCreateOrEditPost);
        Serializable serializableExtra = getIntent().getSerializableExtra(Post.class.getName());
        // Without a Post extra a new post is written.
        post = serializableExtra instanceof Post ? (Post) serializableExtra : new Post();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(post.getId() == null ? StringIds.createPostTitle : StringIds.editPostTitle));
        }
        ((EditText) findViewById(ResourceIds.titleEditText)).setText(post.getTitle());
        ((EditText) findViewById(ResourceIds.bodyEditText)).setText(post.getBody());
        if (post.getImage_url() != null) {
            ImageViewExtensionsKt.loadImageUrl((ImageView) findViewById(ResourceIds.postImageView), post.getImage_url(), null);
        }
        findViewById(ResourceIds.pickImageButton).setOnClickListener(v -> pickImage());
        findViewById(ResourceIds.saveButton).setOnClickListener(v -> savePost());
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            String path = FragmentCreator.INSTANCE.getRealPathFromUri(this, uri);
            image = path == null ? null : new File(path);
            ((ImageView) findViewById(ResourceIds.postImageView)).setImageURI(uri);
        }
    }

    private void savePost() {
        post.setTitle(((EditText) findViewById(ResourceIds.titleEditText)).getText().toString());
        post.setBody(((EditText) findViewById(ResourceIds.bodyEditText)).getText().toString());
        findViewById(ResourceIds.progressBar).setVisibility(View.VISIBLE);
        findViewById(ResourceIds.saveButton).setEnabled(false);
        new PostService(this).savePost(post, image, new DataCallback<Post>() {
            @Override
            public void onDataResponse(Post saved, String message) {
                findViewById(ResourceIds.progressBar).setVisibility(View.GONE);
                ToastHelper.instance.showColoredToast(CreateOrEditPostActivity.this, message, true);
                Intent result = new Intent();
                result.putExtra(Post.class.getName(), saved);
                setResult(RESULT_OK, result);
                finish();
            }

            @Override
            public void onError(ErrorResponse error) {
                findViewById(ResourceIds.progressBar).setVisibility(View.GONE);
                findViewById(ResourceIds.saveButton).setEnabled(true);
                if (error != null) ErrorDisplay.showError(CreateOrEditPostActivity.this, error);
            }
        });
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
