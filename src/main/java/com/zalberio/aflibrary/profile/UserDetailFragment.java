/*
 * Shows one user's full name and, when present, address as label and value rows in a RecyclerView.
 * The fragment is built through Companion.newInstance, which stores the User under the User
 * class's full name. onCreate reads that value back into the user field, and onViewCreated then
 * passes the field to showUserDetails. That method builds the row list and installs a fresh
 * TextFieldAdapter.
 */
package com.zalberio.aflibrary.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberio.afcommonlibrary.adapters.TextFieldAdapter;
import com.zalberio.afcommonlibrary.models.UITextField;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIdGroupTwo;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;

public final class UserDetailFragment extends Fragment {

    /**
     * Assigned in the static block at the end of the class, so it is set before any caller can
     * reach newInstance.
     */
    public static final Companion Companion;
    /**
     * Null when the arguments hold no value under the key or hold something that is not a User.
     */
    private User user;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Serializable serializable = LibraryArgs.companion.getLibraryArguments(this).getSerializable(User.class.getName());
        // A missing or wrongly typed value becomes null, and showUserDetails then leaves the list
        // empty.
        user = serializable instanceof User ? (User) serializable : null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Passes false for attachToRoot because the fragment machinery attaches the returned view
        // to the container itself.
        return inflater.inflate(ResourceIdGroupOne.fragmentUserDetail, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreate has filled the user field and after the layout exists, so the
        // RecyclerView can be looked up.
        showUserDetails(user);
    }

    /**
     * The parameter shadows the field; a null user makes the whole method a no-op.
     */
    private final void showUserDetails(final User user) {
        if (user != null) {
            final ArrayList<UITextField> elements = new ArrayList<UITextField>();
            String label = getString(ResourceIdGroupTwo.fullNameLabel);
            final String fullName = user.getFullName();
            // The full-name row is always added first, so the order is name, then address.
            elements.add(new UITextField(label, fullName));
            final String address = user.getAddress();
            // A null address adds no row, which leaves a one-row list.
            if (address != null) {
                String label2 = getString(ResourceIdGroupTwo.addressLabel);
                elements.add(new UITextField(label2, address));
            }
            final View rootView = this.getView();
            // Relies on the fragment's view already existing, which holds when the method is
            // called from onViewCreated.
            final RecyclerView recyclerView = (RecyclerView) (rootView == null ? null : rootView.findViewById(ResourceIds.detailRecyclerView));
            final FragmentActivity activity = getActivity();
            // Throws NullPointerException if the fragment is no longer attached to an activity.
            Intrinsics.checkNotNull(activity);
            recyclerView.setAdapter(new TextFieldAdapter(activity, elements));
        }
    }

    static {
        // Its public constructor takes a marker argument and only delegates to the private one.
        Companion = new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(final DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Creates the fragment with the user in its arguments so onCreate can read it back under the
         * same key.
         */
        public final UserDetailFragment newInstance(final User user) {
            final UserDetailFragment userDetailFragment = new UserDetailFragment();
            final Bundle args = new Bundle();
            // A null user is stored as a null value, so the fragment later shows no rows.
            args.putSerializable(User.class.getName(), user);
            userDetailFragment.setArguments(args);
            return userDetailFragment;
        }
    }
}
