/*
 * Shows the member list of one library. onCreate reads a serialized Library from the arguments
 * that LibraryArgs supplies, and onCreateView inflates a layout that holds a container.
 * onViewCreated then swaps a LibraryMemberListFragment built from that Library into the container.
 * The child is kept so that activity results reaching this host are passed on to it.
 */
package com.zalberio.aflibrary.library.members2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.models.Library;

public final class LibraryHostFragment extends Fragment {

    /**
     * Set only by loadContentFragment. It stays null until the view exists, or if replaceFragment
     * returns another type, and in both cases activity results are not forwarded.
     */
    private LibraryMemberListFragment contentFragment;

    private Library library;

    public LibraryHostFragment() {
        super();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = LibraryArgs.companion.getLibraryArguments(this);
        Object obj = args.getSerializable(Library.class.getName());
        // A missing or non-Library value leaves library null, and that null is passed unchanged to
        // the list fragment.
        library = obj instanceof Library ? (Library) obj : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_library_members, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadContentFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (contentFragment != null) {
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loadContentFragment() {

        Fragment fragment = FragmentExtensionsKt.replaceFragment(this,
                LibraryMemberListFragment.Companion.newInstance(library),
                ResourceIds.fragment_container);

        contentFragment = fragment instanceof LibraryMemberListFragment ? (LibraryMemberListFragment) fragment : null;
    }
}
