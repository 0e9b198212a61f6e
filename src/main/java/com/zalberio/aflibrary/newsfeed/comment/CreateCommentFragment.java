/*
 * Lets the signed-in user write a comment on one post and reports the server's answer to a single
 * listener. The post is read from the host activity's intent extras or from the fragment
 * arguments, keyed by the Post class name. Once the view exists, the stored user's avatar is shown
 * and opens that user's profile when tapped, and the send button submits the text field. A
 * submission shows a progress bar and disables sending until the repository calls back, then
 * restores both and passes the created comment or the error to the listener.
 */
package com.zalberio.aflibrary.newsfeed.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.newsfeed.api.PostCommentRepository;
import com.zalberio.aflibrary.newsfeed.models.Comment;
import com.zalberio.aflibrary.newsfeed.models.Post;
import com.zalberio.aflibrary.profile.ProfileFragment;
import com.zalberio.aflibrary.views.helpers.AvatarBinder;

public final class CreateCommentFragment extends Fragment {

    /**
     * Post the comment is attached to; null if neither source held one, which turns submission
     * into a no-op.
     */
    private Post post;
    /**
     * Receiver of each submission's outcome; until setListener is called it is null and results
     * are dropped.
     */
    private DataCallback<Comment> listener;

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
                    // Post.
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
        return inflater.inflate(ResourceIdGroupOne.fragmentCreateComment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UserPrefs prefs = UserPrefs.Companion.get(getActivity());
        // The user is read once here; the photo and the tap handler keep this value until the view
        // is rebuilt.
        User user = prefs == null ? null : prefs.getUser();
        AvatarBinder.loadUserPhoto(getView().findViewById(ResourceIds.userPhotoImageView), user, false, null);
        getView().findViewById(ResourceIds.userPhotoImageView).setOnClickListener(v -> onUserPhotoClick(user));
        // The send button is optional in the layout; without it there is no way to submit.
        if (getView().findViewById(ResourceIds.sendButton) != null) {
            getView().findViewById(ResourceIds.sendButton).setOnClickListener(v -> submitComment());
        }
    }

    private void submitComment() {
        // No post means no request and no change to the progress bar or button.
        if (post == null) {
            return;
        }
        getView().findViewById(ResourceIds.progressBar).setVisibility(View.VISIBLE);
        // Blocking the button until a callback arrives keeps a second tap from sending the same
        // text twice.
        getView().findViewById(ResourceIds.sendButton).setClickable(false);

        Comment comment = new Comment();
        comment.setBody(((EditText) getView().findViewById(ResourceIds.commentEditText)).getText().toString());

        if (post != null) {
            PostCommentRepository repository = new PostCommentRepository(getActivity());
            repository.addComment(post, comment, new DataCallback<Comment>() {
                @Override
                public void onDataResponse(Comment comment, String msg) {
                    // The reply can come after the view is gone; then only the listener is told.
                    if (getView() != null) {
                        FragmentExtensionsKt.hideKeyboard(CreateCommentFragment.this);
                        ((EditText) getView().findViewById(ResourceIds.commentEditText)).setText(null);

                        getView().findViewById(ResourceIds.progressBar).setVisibility(View.GONE);
                        getView().findViewById(ResourceIds.sendButton).setClickable(true);
                    }

                    // Forwarded whether or not the view still exists.
                    if (listener != null) {
                        listener.onDataResponse(comment, msg);
                    }
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    if (getView() != null) {
                        getView().findViewById(ResourceIds.progressBar).setVisibility(View.GONE);
                        getView().findViewById(ResourceIds.sendButton).setClickable(true);
                    }

                    if (listener != null) {
                        listener.onError(errorResponse);
                    }
                }
            });
        }
    }

    private void onUserPhotoClick(final User user) {
        openUserProfile(user);
    }

    private void openUserProfile(User user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(User.class.getName(), user);
        // The context must be an Activity for this cast to succeed.
        CommonActivity.launcher.launch(((Activity) getContext()), ProfileFragment.class, bundle, 0, true);
    }

    /**
     * Replaces any earlier listener; passing null stops results from being forwarded.
     */
    public final void setListener(DataCallback<Comment> listener) {
        this.listener = listener;
    }
}
