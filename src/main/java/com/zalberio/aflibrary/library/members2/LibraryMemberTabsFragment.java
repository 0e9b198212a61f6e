/*
 * Builds the tabbed screen for one library member. The factory stores the member and the caller's
 * membership as serialized arguments, and onCreate reads back the member and, when present, a
 * Library. Once the view exists, the call button is hidden and the member's details are fetched.
 * On success, four tabs (requests, reading, has read, about) are attached to a ViewPager through a
 * child-fragment adapter, the sliding tab strip is coloured and linked to it, and the header is
 * filled. The call button is shown when the user has a mobile number, and tapping it asks for the
 * call permission and dials that number.
 */
package com.zalberio.aflibrary.library.members2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.afcommonlibrary.extensions.NullChecksKt;
import com.zalberio.afcommonlibrary.adapters.TabPagerAdapter;
import com.zalberio.afcommonlibrary.models.TopMenuItem;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.afcommonlibrary.slidingtab.SlidingTabView;
import com.zalberio.afcommonlibrary.utils.imgs.CircularImageView;
import com.zalberio.aflibrary.ColorIds;
import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.StringIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.library.member.book.LibraryMemberIssuedBookListFragment;
import com.zalberio.aflibrary.library.member.book.LibraryMemberReadingBookListFragment;
import com.zalberio.aflibrary.library.member.book.LibraryMemberRequestedBookListFragment;
import com.zalberio.aflibrary.library.members.LibraryMemberApi;
import com.zalberio.aflibrary.library.models.LibraryMember;
import com.zalberio.aflibrary.library.models.LibraryMemberRequest;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.views.helpers.AvatarBinder;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public final class LibraryMemberTabsFragment extends Fragment {

    /**
     * Single shared instance; the Factory constructor is private, so this is the only one.
     */
    public static final Factory factory = new Factory();
    /**
     * Null when no activity was attached at the time the details response arrived.
     */
    private TabPagerAdapter mDemoCollectionPagerAdapter;


    private Library library;

    private LibraryMember member;

    private LibraryMemberRequest request;

    /**
     * Receives the four tab entries in the order the tabs are listed, and the pager adapter is
     * built from this list.
     */
    private final ArrayList<TopMenuItem> menuItems = new ArrayList<TopMenuItem>();

    public static final class Factory {
        private Factory() {
        }

        public final LibraryMemberTabsFragment newInstance(
                LibraryMember member, LibraryMember myMembership) {

            LibraryMemberTabsFragment fragment = new LibraryMemberTabsFragment();

            Bundle args = new Bundle();
            args.putSerializable(LibraryMember.class.getName(), member);
            // May be null, since LibraryMemberFragment passes null when its membership lookup
            // fails.
            args.putSerializable("LIBRARY_MY_MEMBERSHIP", myMembership);
            fragment.setArguments(args);

            return fragment;
        }
    }

    /**
     * Writes "code | library name" into the member code view. With no library, string
     * concatenation turns the null reference into the word null, so a code M-12 would show as
     * "M-12 | null". Then shows the member's user.
     */
    private void showMemberHeader(LibraryMember member) {

        if (member != null) {

            TextView header = getView().findViewById(ResourceIds.member_code);
            header.setText(member.getFormattedMemberCode() + " | "
                    + (member.getLibrary() != null ? member.getLibrary().getName() : null));

            showUserInfo(member.getUser());
        }
    }

    /**
     * Does nothing for a null user. The avatar is loaded only if the image view exists in the
     * layout, while the name view is expected to be present.
     */
    private void showUserInfo(User user) {
        if (user != null) {
            CircularImageView avatar = getView().findViewById(ResourceIds.user_image);
            if (avatar != null) {
                AvatarBinder.loadUserPhoto(avatar, user, false, null);
            }

            TextView fullname = getView().findViewById(ResourceIds.user_name);
            fullname.setText(user.getFullName());

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = LibraryArgs.companion.getLibraryArguments(this);
        Object obj = args.getSerializable(Library.class.getName());
        // library is set only when the arguments carry a Library under this key; otherwise it
        // stays null and is passed as null to the reading tab.
        library = obj instanceof Library ? (Library) obj : null;

        obj = args.getSerializable(LibraryMember.class.getName());
        member = obj instanceof LibraryMember ? (LibraryMember) obj : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(LayoutIds.fragment_library_member_tabs, container, false);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // FAB
        getView().findViewById(ResourceIds.fab_call).setVisibility(View.GONE);

        // Load the member details from the server
        if (member != null) {
            LibraryMemberApi memberApi = new LibraryMemberApi(getActivity());
            // The member from the arguments supplies only the library id and member id; the
            // response replaces the field before the tabs are built.
            memberApi.fetchMemberDetails(member.getLibrary_id(),member.getId(), new DataCallback<LibraryMember>() {

                @Override
                public void onDataResponse(LibraryMember member, String message) {

                    // The response can arrive after the view is destroyed; returning here avoids
                    // touching a layout that no longer exists.
                    if (getView() == null) {
                        return;
                    }

                    // Overwrites the argument member so the reading tab, the header and the call
                    // button below all use the fetched data.
                    LibraryMemberTabsFragment.this.member = member;

                    menuItems.add(new TopMenuItem(new LibraryMemberRequestedBookListFragment(),
                            getString(StringIds.requests), null, null));
                    // Only the reading tab receives the library and the fetched member; the other
                    // three tabs are created without arguments.
                    menuItems.add(new TopMenuItem( LibraryMemberReadingBookListFragment.Factory.newInstance(
                            library,
                            member,
                            false,
                            false
                    ), getString(StringIds.reading), null, null));
                    menuItems.add(new TopMenuItem(new LibraryMemberIssuedBookListFragment(),
                            getString(StringIds.has_read), null, null));
                    menuItems.add(new TopMenuItem(new MemberDetailFragment(),
                            getString(StringIds.about), null, null));

                    // Without an activity no adapter is made, and the pager is given null.
                    FragmentManager fm = getActivity() != null ? getChildFragmentManager() :null;
                    mDemoCollectionPagerAdapter = fm != null ? new TabPagerAdapter(fm, menuItems ) : null;

                    ((ViewPager) getView().findViewById(ResourceIds.view_pager)).setAdapter(mDemoCollectionPagerAdapter);

                    // set tabs color
                    SlidingTabView tabView = getView().findViewById(ResourceIds.sliding_tabs);
                    // Dividers, text and the selected indicator all use the same colour resource.
                    tabView.setDividerColors(new int[]{androidx.core.content.ContextCompat.getColor(getActivity(),
                            ColorIds.color)});
                    tabView.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(),
                            ColorIds.color));
                    tabView.setSelectedIndicatorColors(new int[]{androidx.core.content.ContextCompat.getColor(getActivity(),
                            ColorIds.color)});
                    tabView.setViewPager(getView().findViewById(ResourceIds.view_pager));

                    if(LibraryMemberTabsFragment.this.member != null)
                    {
                        // Chooses between two lambdas on the fetched member: the first shows the
                        // user of request through runIfNull, and the second fills the header from
                        // the member.
                        NullChecksKt.runIfNullElse(LibraryMemberTabsFragment.this.member,
                                () -> {
                                    NullChecksKt.runIfNull(request, () -> {
                                        showUserInfo(request == null ? null : request.getUser());
                                        return Unit.INSTANCE;
                                    });
                                    return Unit.INSTANCE;
                                },
                                () -> {
                                    showMemberHeader(LibraryMemberTabsFragment.this.member);
                                    return Unit.INSTANCE;
                                });
                    }

                    // Each link of the chain is checked, so a member without a user or a mobile
                    // number keeps the button hidden, as it was set at the start of onViewCreated.
                    if (LibraryMemberTabsFragment.this.member != null
                            && LibraryMemberTabsFragment.this.member.getUser() != null
                            && LibraryMemberTabsFragment.this.member.getUser().getMobile() != null) {
                        // Copied into a final local so the click listener captures the number from
                        // this response.
                        final String mob = LibraryMemberTabsFragment.this.member.getUser().getMobile();
                        getView().findViewById(ResourceIds.fab_call).setVisibility(View.VISIBLE);
                        getView().findViewById(ResourceIds.fab_call)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View it) {

                                        callMobile(mob);

                                    }
                                });

                    }
                }

                @Override
                public void onError(ErrorResponse rawResponse) {

                    FragmentExtensionsKt.showErrors(LibraryMemberTabsFragment.this,rawResponse,
                            null);

                }

                // Any Dexter error during the permission request shows a short toast.
                private  void onPermissionError(DexterError dexterError) {
                    Toast.makeText(getActivity(), "Some Error! ", Toast.LENGTH_SHORT).show();
                }
                private  void callMobile(String mob) {
                    // Requests CALL_PHONE through Dexter. The rationale callback continues the
                    // request at once, so no explanation step is shown, and onSameThread makes
                    // Dexter deliver the callbacks on the thread that called check.
                    Dexter.withActivity(getActivity())
                            .withPermissions(new String[]{"android.permission.CALL_PHONE"})
                            .withListener(new MultiplePermissionsListener() {

                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    // The call starts only when the permission is granted;
                                    // otherwise no call is placed. For a mob of 5551234, the
                                    // intent data is tel:5551234.
                                    if (report.areAllPermissionsGranted()) {
                                        Intent callIntent = new Intent("android.intent.action.CALL");
                                        callIntent.setData(Uri.parse("tel:" + mob));
                                        startActivity(callIntent);
                                    }

                                    report.isAnyPermissionPermanentlyDenied();

                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                               PermissionToken token) {
                                    token.continuePermissionRequest();
                                }
                            } ).withErrorListener((dexterError) ->
                            {
                                onPermissionError(dexterError);
                            }).onSameThread().check();
                }
            });
        }

    }
}
