/*
 * Hosts the detail screen for one library passed in through the fragment arguments. Once its view
 * exists it sends a role request and a membership request for that library. When the membership
 * request returns, with data or with an error, it swaps a LibraryFragment into the container and
 * keeps a reference to it. Activity results are passed on to that child, and destroying the
 * fragment clears the library and member held in LibrarySession.
 */
package com.zalberio.aflibrary.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.library.members.LibraryMemberApi;
import com.zalberio.aflibrary.library.members.MemberRoleApi;
import com.zalberio.aflibrary.library.models.LibraryMember;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.session.LibrarySession;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LibraryDetailFragment extends Fragment {
    public static final Companion companion = new Companion(null);
    private Library library;
    /**
     * Set only by attachChildFragment, so it stays null until the membership request has returned;
     * results that arrive before then are not passed on.
     */
    private LibraryFragment memberFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LibraryFragment libraryFragment = this.memberFragment;
        // Each result is handed to the child as well, but only once a child is attached.
        if (libraryFragment != null) {
            libraryFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The library is stored under its class name. A missing or non-Library value leaves the
        // field null, and the requests in onViewCreated then go out with a null id.
        Serializable library = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Library.class.getName());
        this.library = library instanceof Library ? (Library) library : null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIdGroupOne.libraryDetailLayout, container, false);
    }

    public void onDestroy() {
        super.onDestroy();
        LibrarySession.CompanionObject companion = LibrarySession.Companion;
        // Clearing the member makes LibraryPermissions.applyPermission hide views and return false
        // until a new member is set.
        companion.setLibrary(null);
        companion.setMember(null);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MemberRoleApi memberRoleApi = new MemberRoleApi(getActivity());
        Library library = this.library;
        // No callback is given, so nothing on this screen waits for the roles result.
        memberRoleApi.getMyRoles(library == null ? null : library.getId());
        LibraryMemberApi libraryMemberApi = new LibraryMemberApi(getActivity());
        Library library2 = this.library;
        // The child fragment is attached once the membership request has finished, whatever its outcome
        libraryMemberApi.fetchMyMembership(library2 != null ? library2.getId() : null, new DataCallback<LibraryMember>() {
            public void onDataResponse(LibraryMember libraryMember, String str) {
                refreshChildFragment(LibraryDetailFragment.this.library);
            }

            public void onError(ErrorResponse errorResponse) {
                refreshChildFragment(LibraryDetailFragment.this.library);
            }
        });
    }

    private final void refreshChildFragment(Library libraryToUse) {
        attachChildFragment(libraryToUse);
    }

    private final void attachChildFragment(Library libraryToUse) {
        // The child is built from the library field, and the libraryToUse argument is not read.
        // Each call replaces whatever is in the container. A result that is not a LibraryFragment
        // leaves memberFragment null.
        Fragment replaceFragment = FragmentExtensionsKt.replaceFragment(this, LibraryFragment.factory.create(this.library), ResourceIds.fragmentContainer);
        this.memberFragment = replaceFragment instanceof LibraryFragment ? (LibraryFragment) replaceFragment : null;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
