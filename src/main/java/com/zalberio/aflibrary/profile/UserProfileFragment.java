/*
 * Shows a user's profile fields in a RecyclerView and lets the signed-in user edit their own
 * profile. The user comes from the arguments in onCreate. onViewCreated shows the user's rows at
 * once and makes the edit button visible only when the stored UserPrefs match this user. For that
 * user it also asks AuthService for fresh data. The shared listener redraws the list through
 * showUser whenever a fetch succeeds. Editing launches UserEditFragment for a result with request
 * code 96. onActivityResult takes the returned user and fetches the current user again, and that
 * response refreshes the list.
 */
package com.zalberio.aflibrary.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.adapters.TextFieldAdapter;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.models.BloodGroup;
import com.zalberio.afcommonlibrary.models.UITextField;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.afcommonlibrary.util.DateUtils;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIdGroupTwo;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.auth.business.AuthService;
import com.zalberio.aflibrary.library.args.LibraryArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;

public final class UserProfileFragment extends Fragment {

    public static final Companion Companion = new Companion(null);
    private User user;

    /**
     * Used by both the fetch in onViewCreated and the one in onActivityResult. A null result is
     * ignored, so the rows already on screen stay.
     */
    private final DataCallback<User> listener = new DataCallback<User>() {
        @Override
        public void onDataResponse(final User result, final String message) {
            if (result != null) {
                showUser(result);
            }
        }

        @Override
        public void onError(final ErrorResponse errorResponse) {
            // Errors go to the shared showErrors helper with a null third argument, and the list
            // is left unchanged.
            FragmentExtensionsKt.showErrors(UserProfileFragment.this, errorResponse, null);
        }
    };

    @Override
    @SuppressLint("RestrictedApi")
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        final View root = getView();
        FloatingActionButton floatingActionButton = (FloatingActionButton) (root == null ? null : root.findViewById(ResourceIds.editFab));
        UserPrefs.CompanionObject companion = UserPrefs.Companion;
        FragmentActivity requireActivity = getActivity();
        Intrinsics.checkNotNull(requireActivity);
        // UserPrefs are read from the hosting activity, which must be attached; checkNotNull
        // throws otherwise.
        UserPrefs userPrefs = companion.get(requireActivity);
        // Compares the stored prefs with the argument user. When no prefs are stored this is null,
        // and the checkNotNull below throws.
        Boolean isCurrentUser = userPrefs == null ? null : userPrefs.isEqual(user);
        Intrinsics.checkNotNull(isCurrentUser);
        // The edit button is only offered on the signed-in user's own profile
        floatingActionButton.setVisibility(isCurrentUser ? View.VISIBLE : View.GONE);
        final View root2 = getView();
        ((FloatingActionButton) (root2 == null ? null : root2.findViewById(ResourceIds.editFab))).setOnClickListener(it -> onEditClick(this, it));
        // The fresh data comes from fetchCurrentUser and not from this user's id, so it is only
        // requested on the user's own profile.
        if (user != null) {
            showUser(user);
            if (isCurrentUser) {
                // The response reaches the listener, which calls showUser again and replaces the
                // adapter set just above.
                new AuthService(getActivity()).fetchCurrentUser(listener);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Passes false for attachToRoot so the container is not attached twice.
        return inflater.inflate(ResourceIdGroupOne.fragmentUserProfile, container, false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Serializable serializable = LibraryArgs.companion.getLibraryArguments(this).getSerializable(User.class.getName());
        // A missing or non-User value leaves user null, and onViewCreated then shows nothing and
        // fetches nothing.
        user = serializable instanceof User ? (User) serializable : null;
    }

    /**
     * Static target of the click lambda; this$0 is the fragment that owns the button.
     */
    private static final void onEditClick(final UserProfileFragment this$0, final View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        CommonActivity.Launcher launcher = CommonActivity.launcher;
        FragmentActivity activity = this$0.getActivity();
        Intrinsics.checkNotNull(activity);
        // Request code 96 must match the one checked in onActivityResult so the edited result is picked up.
        launcher.launchFragmentForResult(activity, UserEditFragment.class, 96, ResourceIdGroupTwo.editProfileTitle, true);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results with another code, or with a cancelled status, are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 96) {
            // A null intent or a missing extra yields null here.
            final Serializable serializable = data == null ? null : data.getSerializableExtra(User.class.getName());
            // Only the field is updated; the screen is redrawn when the fetch below returns
            // through the listener.
            this.user = (User) (serializable instanceof User ? serializable : null);
            new AuthService(getActivity()).fetchCurrentUser(listener);
        }
    }

    /**
     * Rows follow a fixed order: name, address, mobile, email, blood group, last donation and date
     * of birth. Every row except the name is skipped when its value is null.
     */
    public final void showUser(final User user) {
        if (user != null) {
            final ArrayList<UITextField> elements = new ArrayList<UITextField>();
            String label = getString(ResourceIdGroupTwo.fullNameLabel);
            final String fullName = user.getFullName();
            elements.add(new UITextField(label, fullName));
            final String address = user.getAddress();
            if (address != null) {
                String label2 = getString(ResourceIdGroupTwo.addressLabel);
                elements.add(new UITextField(label2, address));
            }
            final String mobile = user.getMobile();
            if (mobile != null) {
                String label3 = getString(ResourceIdGroupTwo.mobileLabel);
                elements.add(new UITextField(label3, mobile));
            }
            final String email = user.getEmail();
            if (email != null) {
                String label4 = getString(ResourceIdGroupTwo.emailLabel);
                elements.add(new UITextField(label4, email));
            }
            final BloodGroup blood_group = user.getBlood_group();
            if (blood_group != null) {
                String label5 = getString(ResourceIdGroupTwo.bloodGroupLabel);
                // The blood group enum is shown through its value() text rather than its constant
                // name.
                final String value = blood_group.value();
                elements.add(new UITextField(label5, value));
            }
            final String last_blood_donated_at = user.getLast_blood_donated_at();
            if (last_blood_donated_at != null) {
                // The stored date is parsed with the pattern yyyy-MM-dd before it is reformatted
                // for display.
                final String value2 = DateUtils.formatDate(last_blood_donated_at, "yyyy-MM-dd", "d MMM yyy");
                // The value spans two lines: the formatted date, then the relative date in
                // parentheses beneath it.
                final String s9 = value2 + "\n(" + DateUtils.formatRelativeDate(last_blood_donated_at, "yyyy-MM-dd", true) + ")";
                String label6 = getString(ResourceIdGroupTwo.lastDonationLabel);
                elements.add(new UITextField(label6, s9));
            }
            final String dob = user.getDob();
            if (dob != null) {
                final String formatDate = DateUtils.formatDate(dob, "yyyy-MM-dd", "d MMM yyy");
                UITextField field;
                // Unlike the donation date, a birth date that DateUtils cannot format is dropped
                // rather than shown.
                if (formatDate == null) {
                    field = null;
                } else {
                    String label7 = getString(ResourceIdGroupTwo.dateOfBirthLabel);
                    field = new UITextField(label7, formatDate);
                }
                if (field != null) {
                    elements.add(field);
                }
            }
            final View rootView = this.getView();
            final RecyclerView recyclerView = (RecyclerView) (rootView == null ? null : rootView.findViewById(ResourceIds.profileRecyclerView));
            final FragmentActivity activity = getActivity();
            Intrinsics.checkNotNull(activity);
            // Each call installs a new adapter, so the previous rows are replaced, not appended
            // to.
            recyclerView.setAdapter(new TextFieldAdapter(activity, elements));
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(final DefaultConstructorMarker marker) {
            this();
        }

        public final UserProfileFragment newInstance(final User user) {
            final UserProfileFragment userProfileFragment = new UserProfileFragment();
            final Bundle args = new Bundle();
            // The key is the User class's full name, the same key onCreate reads.
            args.putSerializable(User.class.getName(), user);
            userProfileFragment.setArguments(args);
            return userProfileFragment;
        }
    }
}
