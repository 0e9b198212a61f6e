/*
 * Shows the stored user's avatar and two tap targets: the prompt text opens
 * CreateOrEditPostActivity, and the avatar opens that user's profile. onViewCreated finds both
 * views in the inflated layout, binds the avatar from UserPrefs, and then attaches the listeners
 * through the static helpers. A user must be saved in UserPrefs before the view is created.
 */
package com.zalberio.aflibrary.newsfeed.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.views.helpers.AvatarBinder;
import com.zalberio.aflibrary.profile.ProfileFragment;

import java.util.Objects;

public final class StartADiscussionFragment extends Fragment {
    public static final Companion companion = new Companion();

    /**
     * The host activity, not the fragment, starts the editor with request code 812. The result is
     * therefore delivered to that activity's onActivityResult, not to this fragment.
     */
    private static final void openCreatePost(StartADiscussionFragment this$0, View view) {
        Intent intent = new Intent(this$0.getActivity(), CreateOrEditPostActivity.class);
        ComponentActivity activity = this$0.getActivity();
        if (activity != null) {
            activity.startActivityForResult(intent, 812);
        }
    }

    private static final void onUserPhotoClick(StartADiscussionFragment this$0, View view) {
        this$0.openUserProfile();
    }

    /**
     * The stored user, which may be null, is put in the bundle under User.class.getName().
     * ProfileFragment is then launched with that bundle through the common launcher.
     */
    private final void openUserProfile() {
        UserPrefs userPrefs = UserPrefs.Companion.get(getActivity());
        User user = userPrefs != null ? userPrefs.getUser() : null;
        Bundle bundle = new Bundle();
        bundle.putSerializable(User.class.getName(), user);
        CommonActivity.launcher.launch(getActivity(), ProfileFragment.class, bundle, 0, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.startADiscussion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View rootView = getView();
        View userPhotoImageView = rootView == null ? null : rootView.findViewById(ResourceIds.userPhotoImageView);
        ImageView imageView = (ImageView) userPhotoImageView;
        UserPrefs userPrefs = UserPrefs.Companion.get(getContext());
        User user = userPrefs == null ? null : userPrefs.getUser();
        // Throws NullPointerException when UserPrefs has no user. The fragment must therefore be
        // shown only after a user is saved.
        Objects.requireNonNull(user);
        AvatarBinder.loadUserPhoto(imageView, user, true, null);
        View viewK0 = getView();
        View viewFindViewById = viewK0 == null ? null : viewK0.findViewById(ResourceIds.startDiscussionTextView);
        if (viewFindViewById != null) {
            viewFindViewById.setOnClickListener(view2 -> openCreatePost(this, view2));
        }
        View viewK02 = getView();
        View viewFindViewById2 = viewK02 != null ? viewK02.findViewById(ResourceIds.userPhotoImageView) : null;
        // If the layout has no avatar view, the method returns early; the prompt text listener
        // above is already attached by then.
        if (viewFindViewById2 == null) {
            return;
        }
        viewFindViewById2.setOnClickListener(view2 -> onUserPhotoClick(this, view2));
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
