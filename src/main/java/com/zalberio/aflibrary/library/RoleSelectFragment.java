/*
 * Lets the user tick roles and returns the choice to the calling activity. onCreate reads the
 * already selected roles under "SELECTED_ROLES", and onViewCreated builds the checkbox adapter
 * over the shared roles list before asking LibraryRepository for the roles. The Done action puts
 * the adapter's selection back under the same key with RESULT_OK and finishes the activity.
 */
package com.zalberio.aflibrary.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.models.Role;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.library.adapters.UserRoleCheckBoxListAdapter;
import com.zalberio.aflibrary.library.members.LibraryRepository;

import java.util.ArrayList;
import java.util.List;

public final class RoleSelectFragment extends Fragment {

    /**
     * The adapter holds this same list, so the callback refills it in place rather than replacing
     * it; getRoles returns it too.
     */
    private ArrayList<Role> roles = new ArrayList<>();
    /**
     * Null when neither source holds the key.
     */
    private ArrayList<Role> selectedRoles;
    private UserRoleCheckBoxListAdapter roleAdapter;

    private final DataCallback<List<Role>> roleCallback = new DataCallback<List<Role>>() {

        @Override
        public void onDataResponse(List<Role> items, String message) {
            // A null list is ignored. clear before addAll keeps a second response from doubling
            // the entries.
            if (items != null) {
                roles.clear();
                roles.addAll(items);
                // roleAdapter is set in onViewCreated before the request starts, so it is present
                // when a response arrives.
                roleAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(ErrorResponse response) {
            FragmentExtensionsKt.showErrors(RoleSelectFragment.this, response, null);
        }
    };

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setHasOptionsMenu(true);
        Activity activity = this.getActivity();
        android.content.Intent intent = activity == null ? null : activity.getIntent();
        android.os.Bundle args = intent == null ? null : intent.getExtras();
        // Fragment arguments are used only when the activity intent has no extras at all; extras
        // without the key still give null.
        if (args == null) {
            args = this.getArguments();
        }
        selectedRoles = args == null ? null : args.getParcelableArrayList("SELECTED_ROLES");
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle state) {
        return inflater.inflate(LayoutIds.roleSelectFragment, container, false);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        inflater.inflate(com.zalberio.aflibrary.MenuLayouts.roleSelectMenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if(item.getItemId() == com.zalberio.aflibrary.ResourceIds.actionDone) {
            android.content.Intent intent = new android.content.Intent();
            intent.putParcelableArrayListExtra("SELECTED_ROLES", roleAdapter.getSelectedRoles());
            Activity activity = this.getActivity();
            // -1 is Activity.RESULT_OK.
            if (activity != null) activity.setResult(-1, intent);
            activity = this.getActivity();
            if (activity != null) activity.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle state) {
        super.onViewCreated(view, state);
        androidx.fragment.app.FragmentActivity activity = this.requireActivity();
        roleAdapter = new UserRoleCheckBoxListAdapter(activity, roles, selectedRoles);
        android.view.View fView = this.getView();
        ListView roleListView = fView == null ? null : fView.findViewById(com.zalberio.aflibrary.ResourceIds.roleListView);
        roleListView.setAdapter(roleAdapter);
        // The progress bar is handed to the repository together with the callback.
        new LibraryRepository(this.getContext()).getLibraryRoles(roleCallback, fView.findViewById(com.zalberio.aflibrary.ResourceIds.progressBar));
    }

    public final ArrayList<Role> getRoles() {
        return roles;
    }
}
