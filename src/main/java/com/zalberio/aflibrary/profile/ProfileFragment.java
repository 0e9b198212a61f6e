/*
 * Shows a user's profile screen: full name, avatar and a five-tab pager of timeline, requests,
 * reading, has-read and about pages. onCreate reads the User from the library arguments, and
 * onViewCreated either uses it directly or fetches it by id through userCallback; both paths end
 * in setupProfile, which needs the view to exist. When the shown user matches the saved prefs
 * user, the avatar becomes tappable and starts a square crop, and onActivityResult uploads the
 * cropped file, stores the returned URL on the saved user and reloads the avatar. Activity results
 * are also passed on to the about and timeline tabs.
 */
package com.zalberio.aflibrary.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.zalberio.afcommonlibrary.adapters.TabPagerAdapter;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.BaseApplication;
import com.zalberio.afcommonlibrary.models.TopMenuItem;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.slidingtab.SlidingTabView;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.afcommonlibrary.extensions.ImageViewExtensionsKt;
import com.zalberio.afcommonlibrary.ui.fragments.FragmentCreator;
import com.zalberio.afcommonlibrary.utils.imgs.CircularImageView;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.ui.http.UserApi;
import com.zalberio.aflibrary.ui.http.UserPhotoApi;
import com.zalberio.aflibrary.views.helpers.AvatarBinder;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;

public final class ProfileFragment extends Fragment {

  /**
   * Filled from the application in setupProfile and read by onAvatarClick to get the shown user's
   * id.
   */
  private UserPrefs prefs;
  /**
   * Set to the cropped image file in onActivityResult just before the upload starts.
   */
  private File avatarFile;
  /**
   * Profile being shown; set from the arguments in onCreate, then replaced by a fetched user or by
   * an edited User returned in an activity result, and read by showFullName.
   */
  private User user;

  /**
   * Cleared and refilled by each setupProfile call, then handed to a new TabPagerAdapter.
   */
  private final ArrayList<TopMenuItem> menuItems = new ArrayList<>();

  private TabPagerAdapter mDemoCollectionPagerAdapter;
  /**
   * Both tab fragments are kept so onActivityResult can forward results to them; aboutFragment is
   * only set when the profile is the signed-in user's own.
   */
  private ProfilePostsFragment mUserTimelineFragment;
  private UserProfileFragment aboutFragment;

  /**
   * Attached to the edit button and avatar image only on the user's own profile.
   */
  private View.OnClickListener avatarClickListener = v -> onAvatarClick(this, v);


    /**
     * The result is stored even when null, but the screen is only built when it is non-null and
     * the view still exists, since the fetch can finish after the view is gone.
     */
    private final DataCallback<User> userCallback = new DataCallback<User>() {
    @Override
      public void onDataResponse(User user, String pageInfo) {
          ProfileFragment.this.user = user;
       if (user != null && getView() != null) {
              ProfileFragment.this.setupProfile(user);
      }
    }

    @Override
      public void onError(ErrorResponse error) {
          FragmentExtensionsKt.showErrors(ProfileFragment.this, error, null);
      }
  };

  public static final Companion Companion = new Companion();

public static final class Companion {
      private Companion() {

    }
}

  /**
   * A crop result is handled first; then, for any request code, an edited User carried in the
   * result intent updates the name, and the result is forwarded to the tabs.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // 203 is the crop activity request, 204 its error result
      if (requestCode == 203) {
      CropImageView.CropResult result = CropImage.getActivityResult(data);

          if (resultCode == Activity.RESULT_OK) {
      FragmentCreator instance = FragmentCreator.INSTANCE;
          Activity activity = requireActivity();
          Uri baseUri = result.getUri();
          // The cropped image's content URI is turned into a file path so it can be uploaded as a
          // File.
          String imageFilePath = instance.getRealPathFromUri(activity, baseUri);
          File finalFile = new File(imageFilePath);

          this.avatarFile = finalFile;
          if (finalFile != null) {

          Context context = getContext();
              new UserPhotoApi(context).uploadPhoto(finalFile, new DataCallback<String>() {
          @Override
                  public void onDataResponse(String url, String pageInfo) {
           // On success the returned URL becomes the photo URL of the user kept in saved prefs.
           UserPrefs prefs = UserPrefs.Companion.get(getActivity());
           User src = prefs == null ? null : prefs.getUser();
           if (src != null) {
              src.setPhoto_url(url);
           }
           if (src != null) {
              User dest = prefs.getUser();
              if (dest != null) {
           // Walks the class and each superclass, collecting their declared fields, then copies
           // every field value from src into dest; a field that cannot be set is printed and
           // skipped.
           try {
              // copy every field declared along the class hierarchy
              Class<?> c = src.getClass();
              List<Field> fieldList = new ArrayList<>();
              while (c != null) {
              try {
                  Field[] flist = c.getDeclaredFields();

                  Collections.addAll(fieldList, flist);
                  c = c.getSuperclass();
              } catch (Exception e) {
                  e.printStackTrace();
            break;
              }
              }

              for (Field field : fieldList) {
              try {
                  // Needed so private fields can be read and written.
                  field.setAccessible(true);
                  field.set(dest, field.get(src));
              } catch (IllegalAccessException e) {
                  e.printStackTrace();
              }
              }

          } catch (Exception e) {
              e.printStackTrace();
          }
              }
           // Persists the prefs so the new photo URL outlives this screen.
           prefs.save(getActivity());
           }

                  View userImageView = getView() == null ? null : getView().findViewById(R.id.userImageView);
                  // Reloads the avatar from the saved user, and the upload's pageInfo text is
                  // shown as a toast.
                  AvatarBinder.loadUserPhoto((ImageView) userImageView, prefs != null ? prefs.getUser() : null, true, null);
                  FragmentExtensionsKt.showToast(ProfileFragment.this, pageInfo, true);
          }

          @Override
                  public void onError(ErrorResponse error) {
          FragmentExtensionsKt.showErrors(ProfileFragment.this, error, null);
          }
          });
          }
          } else if (resultCode == 204) {
      FragmentExtensionsKt.showToast(this, "Cropping failed: " + result.getError(), false);
    }
}

    if (aboutFragment != null) {

        // The edited user is looked up under the User class name as the extra key.
        Serializable extra = data == null ? null : data.getSerializableExtra(User.class.getName());
        User editUser = extra instanceof User ? (User) extra : null;
      if (editUser != null) {
          user = editUser;
          showFullName();

          aboutFragment.onActivityResult(requestCode, resultCode, data);
      }
    }

mUserTimelineFragment.onActivityResult(requestCode, resultCode, data);
  }

@Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      // The arguments hold the shown User under its class name as key.
      Object args = LibraryArgs.companion.getLibraryArguments(this).getSerializable(User.class.getName());
      this.user = args instanceof User ? (User) args : null;

      String userId = user == null ? null : user.getId();
    UserPrefs me = UserPrefs.Companion.get(requireActivity());
    // Objects.equals also matches when both ids are null; for example a shown id of "42" and a
    // saved id of "42" give true and enable the options menu.
    boolean me1 = Objects.equals(userId, me == null ? null : me.getUserId());

      if (me1) {
        setHasOptionsMenu(true);
      }
  }

@Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The last two arguments ensure LayoutParams are inflated
    // properly.

        return inflater.inflate(R.layout.fragment_profile, container, false);
  }

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
          super.onViewCreated(view, savedInstanceState);

    // With no user in the arguments nothing is shown or fetched.
    if (user != null) {

          User me = user;

        Unit ret = null;
        // A User without a first name is treated as not fully loaded, so ret stays null and it is
        // fetched by id instead.
        if (me.getFirst_name() != null) {
            setupProfile(me);
            ret = Unit.INSTANCE;
        }

      if (ret == null) {
          UserApi userApi = new UserApi(getActivity());
          String id = me.getId();
          userApi.getUserById(id, this.userCallback, null);
      }
    }
  }

private void setupProfile(User me) {

    this.prefs = BaseApplication.getInstance().getUserPrefs();

    // The saved prefs' isEqual decides whether this is the signed-in user's own profile.
    Boolean me1 = prefs == null ? null : prefs.isEqual(me);
      assert me1 != null;

      // Visibility 0 is View.VISIBLE, so the edit button shows only on one's own profile; 8
      // (View.GONE) hides it otherwise.
      if (me1) {
          View fab = getView() == null ? null : getView().findViewById(R.id.fab);
          ((ImageView) fab).setVisibility(0);
          View fab1 = getView() == null ? null : getView().findViewById(R.id.fab);
          if (fab1 != null)
              fab1.setOnClickListener(avatarClickListener);

          View userImageView = getView() == null ? null : getView().findViewById(R.id.userImageView);
          if (userImageView != null)
              userImageView.setOnClickListener(avatarClickListener);
      }
      else {
          View fab = getView() == null ? null : getView().findViewById(R.id.fab);
          ((ImageView) fab).setVisibility(8);
  }

      View userImageView = getView() == null ? null : getView().findViewById(R.id.userImageView);

    if (userImageView != null)
         AvatarBinder.loadUserPhoto((CircularImageView) userImageView, me, true, null);

      // The avatar is loaded again here through showAvatar with false as the third argument, after
      // the load above that passes true.
      showFullName();
      showAvatar(null);

      // This runs again on every setupProfile call, so menuItems is rebuilt and the pager gets
      // a new adapter each time. Tab order is timeline, requests, reading, has read, about.
      menuItems.clear();
      mUserTimelineFragment = new ProfilePostsFragment();
      menuItems.add(new TopMenuItem(mUserTimelineFragment, getString(R.string.timeline), null, null));
      menuItems.add(new TopMenuItem(new LibraryBookRequestsFragment(), getString(R.string.requests) , null, null));
      menuItems.add(new TopMenuItem(LibraryIssuesFragment.Companion.newInstance( false, false, false), getString(R.string.reading), null, null));
      menuItems.add(new TopMenuItem(LibraryIssuesFragment.Companion.newInstance( true, false, false), getString(R.string.has_read), null, null));
      // The own-profile check is repeated to choose the about tab: an editable profile page fed
      // with the saved user, or a detail page for the shown user.
      if (UserPrefs.Companion.get(requireActivity()).isEqual(me))  {
          UserPrefs myPrefs = UserPrefs.Companion.get(requireActivity());
          aboutFragment = UserProfileFragment.Companion.newInstance(myPrefs == null ? null : myPrefs.getUser());
          menuItems.add(new TopMenuItem(aboutFragment, getString(R.string.about), null, null));
      }
      else
        menuItems.add(new TopMenuItem(UserDetailFragment.Companion.newInstance(me), getString(R.string.about), null, null));

      // The child fragment manager is used, so the tab fragments are owned by this fragment,
      // not the activity.
      FragmentManager supportFragmentManager = getChildFragmentManager();

      // A new adapter replaces any earlier one, so a second setupProfile call rebuilds every tab.
      mDemoCollectionPagerAdapter = new TabPagerAdapter(supportFragmentManager, menuItems);

      View viewPager = getView() == null ? null : getView().findViewById(R.id.pager);

      ViewPager pager =(ViewPager) viewPager;

    pager.setAdapter(mDemoCollectionPagerAdapter);

    // Give the SlidingTabView the ViewPager
    View tabs1 = getView() == null ? null : getView().findViewById(R.id.tabs);
      ((SlidingTabView) tabs1).setDividerColors(ContextCompat.getColor(requireActivity(), R.color.tabIndicatorColor));
      // The divider, text and selected indicator all use the same tab indicator color before the
      // tab strip is bound to the pager.
      View tabs = getView() == null ? null : getView().findViewById(R.id.tabs);
      ((SlidingTabView) tabs).setTextColor(ContextCompat.getColor(requireActivity(), R.color.tabIndicatorColor));
      View tabs2 = getView() == null ? null : getView().findViewById(R.id.tabs);
      ((SlidingTabView) tabs2).setSelectedIndicatorColors(ContextCompat.getColor(requireActivity(), R.color.tabIndicatorColor));
      View tabs3 = getView() == null ? null : getView().findViewById(R.id.tabs);
      View viewPager2 = getView() == null ? null : getView().findViewById(R.id.pager);
      ((SlidingTabView) tabs3).setViewPager((ViewPager) viewPager2);
  }

/**
 * Compares the id of the user in this fragment's prefs with the application's saved user; only a
 * match starts the image picker and a 1:1 crop at the cropSize resource size, launched from the
 * host activity.
 */
private static final void onAvatarClick(final ProfileFragment this$0, View it) {
    UserPrefs shownPrefs = this$0.prefs;
    User user = shownPrefs == null ? null : shownPrefs.getUser();

          String id = user.getId();

          UserPrefs userPrefs1 = BaseApplication.getInstance().getUserPrefs();

        User user1 = userPrefs1 == null ? null : userPrefs1.getUser();

          if (Objects.equals(id, user1.getId())) {
        // start picker to get image for cropping and then use the image in cropping activity
          CropImage.ActivityBuilder crpimage = CropImage.activity((Uri) null);
          Resources resources = this$0.getResources();
        crpimage.setRequestedSize(resources.getInteger(R.integer.cropSize), this$0.getResources().getInteger(R.integer.cropSize))
                .setAspectRatio(1, 1)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this$0.requireActivity());
      }
}

/**
 * Writes the stored user's full name into the owner name text view.
 */
private final void showFullName() {
    User user = this.user;

      View ownerNameTv = getView() == null ? null : getView().findViewById(R.id.owner_name_tv);
      ((TextView) ownerNameTv).setText(user.getFullName());
  }

/**
 * With no local file the avatar is loaded from the stored user through AvatarBinder; otherwise the
 * given file is shown directly in the image view.
 */
private final void showAvatar(File localFile) {
      if (localFile == null) {
        View userImageView = getView() == null ? null : getView().findViewById(R.id.userImageView);

          if (userImageView != null)
              AvatarBinder.loadUserPhoto((CircularImageView) userImageView, this.user, false, null);

          return;
    }

      View userImageView = getView() == null ? null : getView().findViewById(R.id.userImageView);

      ImageView itm = (ImageView)userImageView;

      ImageViewExtensionsKt.setImageFile(itm, localFile);
  }

}
