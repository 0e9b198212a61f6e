/*
 * Shows one user's posts inside the profile pager. onCreate reads the User from the library
 * arguments; onViewCreated hides the embedded user info panel unless the user is the signed-in
 * one, then places a new PostListFragment, backed by a UserPostsFetcher for that user, into the
 * post list container through the child fragment manager. The list fragment is kept so activity
 * results reaching this tab can be passed on to it.
 */
package com.zalberio.aflibrary.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.newsfeed.api.UserPostsFetcher;
import com.zalberio.aflibrary.newsfeed.post.PostListFragment;

public final class ProfilePostsFragment extends Fragment {
  /**
   * Created in onViewCreated; needed so onActivityResult has a target.
   */
  private PostListFragment mPostFeedListFragment;
  /**
   * May be null when the arguments carry no User.
   */
  private User user;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results arriving before onViewCreated are skipped, as there is no list fragment yet.
    if (mPostFeedListFragment != null) {
      mPostFeedListFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Object args = LibraryArgs.companion.getLibraryArguments(this).getSerializable(User.class.getName());
    this.user = args instanceof User ? (User) args : null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_user_posts, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The user info panel is a child fragment declared in this layout.
    Fragment userInfoFragment = getChildFragmentManager().findFragmentById(R.id.user_info_fragment);

    UserPrefs prefs = UserPrefs.Companion.get(getActivity());
    // With no saved prefs the user is treated as someone else, so the panel is hidden.
    boolean me = prefs != null && prefs.isEqual(user);
    if (!me) {
      View userInfoView = userInfoFragment == null ? null : userInfoFragment.getView();
      if (userInfoView != null) {
        userInfoView.setVisibility(View.GONE);
      }
    }

    mPostFeedListFragment = PostListFragment.Companion.newInstance(new UserPostsFetcher(getActivity(), user));
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    // replace rather than add, so a recreated view swaps out any earlier list instead of stacking
    // a second one.
    transaction.replace(R.id.post_list_container, mPostFeedListFragment);
    transaction.commit();
  }

  public static final class Companion {
    private Companion() {
    }
  }
  public static final Companion Companion = new Companion();
}
