/*
 * Shows a single library member. The member passed in the arguments serves only as a key: once the
 * view exists, its library id and member id are used to fetch full details, and then the caller's
 * own membership in that library is fetched. Both results go to bindMember, which places a
 * LibraryMemberTabsFragment in the container and keeps it so activity results can be forwarded. A
 * failed details fetch shows the error and places no child. A failed membership fetch still binds
 * the member, with a null membership.
 */
package com.zalberio.aflibrary.library.members2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.library.members.LibraryMemberApi;
import com.zalberio.aflibrary.library.members.LibraryRepository;
import com.zalberio.aflibrary.library.models.LibraryMember;

public final class LibraryMemberFragment extends Fragment {

    private LibraryMemberTabsFragment tabsFragment;
    private LibraryMember member;

    private LibraryRepository adapter;

    public LibraryMemberFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle args = LibraryArgs.companion.getLibraryArguments(this);
        Object obj = args.getSerializable(LibraryMember.class.getName());
        // Null when the arguments lack a LibraryMember; in that case onViewCreated makes no
        // request and the container stays empty.
        member = obj instanceof LibraryMember ? (LibraryMember) obj : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(LayoutIds.fragment_library_member, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        if (member != null) {
            LibraryMemberApi memberApi = new LibraryMemberApi(getActivity());
            // The two fetches run one after the other because the membership lookup needs the
            // library id from the details response, and binding waits for both so the tabs receive
            // member and membership together.
            memberApi.fetchMemberDetails(member.getLibrary_id(),member.getId(), new DataCallback<LibraryMember>() {

                @Override
                public void onDataResponse(LibraryMember member, String message) {


                    new LibraryMemberApi(getActivity())
                            .fetchMyMembership(
                                    member == null ? null : member.getLibrary_id(),
                                    new DataCallback<LibraryMember>() {

                                        @Override
                                        public void onDataResponse(
                                                LibraryMember currentMember,
                                                String message) {

                                            Log.i("LibraryMember", String.valueOf(currentMember));

                                            bindMember(member, currentMember);
                                        }

                                        @Override
                                        public void onError(ErrorResponse rawResponse) {

                                            // Binding still happens without a membership, so a
                                            // lookup failure only leaves the caller's membership
                                            // out of the tabs.
                                            bindMember(member, null);

                                            Log.i("message", String.valueOf(message));
                                        }
                                    }
                            );
                }

                @Override
                public void onError(ErrorResponse rawResponse) {

                    FragmentExtensionsKt
                            .showErrors(LibraryMemberFragment.this,rawResponse,
                                    null);

                }
            });
        }
    }

    /**
     * Replaces the stored key member with the fetched one and swaps in a new tabs fragment on
     * every call, so a repeated call replaces the previous child in the container.
     */
    final void bindMember(LibraryMember member, LibraryMember myMembership) {

        this.member = member;

        adapter = new LibraryRepository(getActivity());

        Fragment fragment = FragmentExtensionsKt.replaceFragment(this, LibraryMemberTabsFragment.factory.newInstance(member, myMembership), ResourceIds.fragment_container);

        tabsFragment = fragment instanceof LibraryMemberTabsFragment ? (LibraryMemberTabsFragment) fragment : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Null until bindMember runs, so results that arrive before both fetches finish are
        // handled only by the superclass.
        if (tabsFragment != null) {
            tabsFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
