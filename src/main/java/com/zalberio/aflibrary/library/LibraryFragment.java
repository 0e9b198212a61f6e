/*
 * Shows one library and its tabs, starting from the Library passed in the arguments. Once the view
 * exists, the fragment fetches the library through LibraryRepository. libraryCallback then stores
 * the result in LibrarySession and the activity's extras, and puts a header fragment into the
 * activity's header container. It then builds ViewPager tabs, whose set depends on whether the
 * session has a member. When there is no member, or the permission check returns null, it asks
 * MemberRequestApi for the user's own request, and memberCallback shows the request button as open
 * or as sent. Screen results come back through onActivityResult, and onDestroy clears the
 * session's library and member.
 */
package com.zalberio.aflibrary.library;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.adapters.TabPagerAdapter;
import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.models.TopMenuItem;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.slidingtab.SlidingTabView;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.aflibrary.ColorIds;
import com.zalberio.aflibrary.DrawableIds;
import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.MenuLayouts;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.StringIds;
import com.zalberio.aflibrary.auth.models.AccessPermission;
import com.zalberio.aflibrary.library.book.BookIssueDetailFragment;
import com.zalberio.aflibrary.library.insides.LibraryActionsBottomSheetFragment;
import com.zalberio.aflibrary.library.members.LibraryRepository;
import com.zalberio.aflibrary.library.members.MemberRequestApi;
import com.zalberio.aflibrary.library.members2.LibraryMemberListFragment;
import com.zalberio.aflibrary.library.members2.MemberRegistrationFragment;
import com.zalberio.aflibrary.library.models.LibraryMember;
import com.zalberio.aflibrary.library.models.LibraryMemberRequest;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.session.LibrarySession;
import com.zalberio.aflibrary.library.args.LibraryArgs;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Depends on onCreate running before onViewCreated, because loadLibrary uses the library read from
 * the arguments.
 */
public final class LibraryFragment extends Fragment {

    /**
     * Set in onCreate to the most recently created instance; it is never cleared here.
     */
    private static LibraryFragment instance;
    /**
     * Factory's constructor is private, so this field is the only way to reach create.
     */
    public static final Factory factory = new Factory();
    /**
     * setupTabs appends to this list, and nothing in this class clears it.
     */
    private final ArrayList<TopMenuItem> menuItems = new ArrayList<>();
    /**
     * Starts as the argument value from onCreate and is replaced by the library that
     * libraryCallback receives; loadLibrary requests the id of whatever is held here.
     */
    private Library library;
    private TabPagerAdapter pagerAdapter;
    /**
     * Follows the selected tab page so that onActivityResult can forward results to it.
     */
    private Fragment currentFragment;
    /**
     * Nothing in this class assigns it, so it keeps 0 and setupTabs opens the first tab.
     */
    private int currentItem;
    /**
     * Answers getMyMemberRequest: a non-null request means one was already sent, and null means
     * none exists yet.
     */
    private final DataCallback<LibraryMemberRequest> memberCallback = new DataCallback<LibraryMemberRequest>() {
        @Override
        public void onDataResponse(LibraryMemberRequest libraryMemberRequest, String str) {
            Button button;
            if (libraryMemberRequest != null) {
                configureButton();
            } else {
                // No pending request: let the user send one
                View rootView = LibraryFragment.this.getView();
                if (rootView == null) {
                    return;
                } else {
                    button = rootView.findViewById(ResourceIds.memberRequestButton);
                }
                ((Button) button).setVisibility(0);
                View rootView2 = LibraryFragment.this.getView();
                ((Button) (rootView2 == null ? null : rootView2.findViewById(ResourceIds.memberRequestButton))).setEnabled(true);
            }
        }

        // A NOT_FOUND status is handled like a null request: the button is shown and enabled. Any
        // other status goes to showErrors, and a null error is ignored.
        @Override
        public void onError(ErrorResponse errorResponse) {
            Button button;
            Button button2;
            if (errorResponse != null) {
                LibraryFragment libraryFragment = LibraryFragment.this;
                if (errorResponse.getStatus() == APIStatus.NOT_FOUND) {
                    View rootView = libraryFragment.getView();
                    if (rootView == null) {
                        return;
                    } else {
                        button2 = rootView.findViewById(ResourceIds.memberRequestButton);
                    }
                    ((Button) button2).setVisibility(0);
                    View rootView2 = libraryFragment.getView();
                    if (rootView2 == null) {
                        button = null;
                    } else {
                        button = rootView2.findViewById(ResourceIds.memberRequestButton);
                    }
                    ((Button) button).setEnabled(true);
                    return;
                }
                FragmentExtensionsKt.showErrors(libraryFragment, errorResponse, null);
            }
        }
    };

    /**
     * Steps run in a fixed order: store the library, publish it to the session and activity
     * extras, show the header, hide the button, build the tabs, then check permission. Later steps
     * read the library stored by the first.
     */
    private final DataCallback<Library> libraryCallback = new DataCallback<Library>() {
        @Override
        public void onDataResponse(Library inputLibrary, String str) {
            library = inputLibrary;
            LibrarySession.CompanionObject companion = LibrarySession.Companion;
            companion.setLibrary(inputLibrary);
            LibraryArgs.companion.putLibraryExtra(getActivity(), inputLibrary);
            showDetailFragment(LibraryHeaderFragment.companion.newInstance(Objects.requireNonNull(library)));
            // Any exception from the button, tab or request steps is printed and dropped, so the
            // header shown above stays in place.
            try {
                View rootView = getView();
                Button button = null;
                if (rootView == null) {
                    button = null;
                }
                else {
                    button = rootView.findViewById(ResourceIds.memberRequestButton);
                }
                ((Button) button).setVisibility(8);
                setupTabs(inputLibrary, companion.getMember());
                Boolean permissionResult;
                if (companion.getMember() == null) {
                    permissionResult = null;
                }
                else {
                    LibraryFragment libFragment = LibraryFragment.this;
                    // The edit view is passed as the third argument to the session's permission
                    // check; a view that is not there gives null.
                    permissionResult = companion.checkLibraryPermission(libFragment.library, AccessPermission.library_edit, ((libFragment.getView() == null) ? null : libFragment.getView().findViewById(ResourceIds.editLibraryView)));
                }
                // Look up a pending membership request only when the permission check gave no result
                if (permissionResult == null) {
                    MemberRequestApi memberRequestApi = new MemberRequestApi(getActivity());
                    Library library = LibraryFragment.this.library;
                    memberRequestApi.getMyMemberRequest(library == null ? null : library.getId(), LibraryFragment.this.memberCallback);
                }
              } catch (Exception exception) {
                exception.printStackTrace();
              }
            }

            @Override
            public void onError(ErrorResponse response) {
                FragmentExtensionsKt.showErrors(LibraryFragment.this, response, null);
            }
       };

    /**
     * Builds the fragment with the library stored under its class name, the key onCreate reads back.
     */
    public static final class Factory {
        private Factory() {}
        public final LibraryFragment create(Library library) {
            LibraryFragment libraryFragment = new LibraryFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(Library.class.getName(), library);
            libraryFragment.setArguments(bundle);
            return libraryFragment;
        }
    }

    /**
     * Shows the request button as already sent: visible, relabelled, disabled and restyled. A
     * call without the view does nothing.
     */
    private final void configureButton() {
        View view = getView();
        if (view == null) return;
        ((Button) (view == null ? null : view.findViewById(ResourceIds.memberRequestButton))).setVisibility(View.VISIBLE);
        View view2 = getView();
        ((Button) (view2 == null ? null : view2.findViewById(ResourceIds.memberRequestButton))).setText(getString(StringIds.requestSent));
        View view3 = getView();
        ((Button) (view3 == null ? null : view3.findViewById(ResourceIds.memberRequestButton))).setEnabled(false);
        View view4 = getView();
        ((Button) (view4 == null ? null : view4.findViewById(ResourceIds.memberRequestButton))).setBackgroundResource(DrawableIds.buttonBackground);
    }

    /**
     * Uses the id of the library read from the arguments; a null library sends a null id to the
     * repository.
     */
    private final void loadLibrary() {
        LibraryRepository libraryRepository = new LibraryRepository(getActivity());
        Library library = this.library;
        libraryRepository.getLibrary(library == null ? null : library.getId(), this.libraryCallback);
    }

    /**
     * With a member, the tabs are dashboard, books, members and then About; without one, only
     * About. For example, total_books 12 and total_members 3 give titles of the books string
     * followed by "(12) " and the members string followed by "(3)".
     */
    private final void setupTabs(Library storeLibrary, LibraryMember member) {
        LibraryMember memberItem = member;
        if (memberItem != null) {
            LibraryActionsBottomSheetFragment actionsBottomSheetFragment = LibraryActionsBottomSheetFragment.companion.newInstance(storeLibrary);
            String dashboardTitle = getString(StringIds.dashboard);
            menuItems.add(new TopMenuItem(actionsBottomSheetFragment, dashboardTitle, null, null));
            BookIssueDetailFragment booksFragment = BookIssueDetailFragment.Factory.newInstance(storeLibrary);
            Long totalBooks = storeLibrary == null ? null : Long.valueOf(storeLibrary.getTotal_books());
            String booksTitle = getString(StringIds.books) + '(' + totalBooks + ") ";
            menuItems.add(new TopMenuItem(booksFragment, booksTitle, null, null));
            Fragment membersFragment = LibraryMemberListFragment.Companion.newInstance(storeLibrary);
            Long totalMembers = storeLibrary == null ? null : Long.valueOf(storeLibrary.getTotal_members());
            String membersTitle = getString(StringIds.members) + '(' + totalMembers + ')';
            menuItems.add(new TopMenuItem(membersFragment, membersTitle, null, null));
            // The result of this check is not used.
            LibrarySession.Companion.checkLibraryPermission(library, AccessPermission.library_inside_view, null);
        }
        LibraryInfoFragment aboutFragment = LibraryInfoFragment.Companion.newInstance(storeLibrary);
        String aboutTitle = getString(StringIds.about);
        menuItems.add(new TopMenuItem(aboutFragment, aboutTitle, null, null));
        androidx.fragment.app.FragmentActivity activity = getActivity();
        TabPagerAdapter tabPagerAdapter = null;
        // The child fragment manager is used only while an activity is attached. Otherwise
        // tabPagerAdapter stays null and requireNonNull below throws NullPointerException.
        androidx.fragment.app.FragmentManager fragmentManager = activity == null ? null : getChildFragmentManager();
        if (fragmentManager != null) {
            tabPagerAdapter = new TabPagerAdapter(fragmentManager, menuItems);
        }
        pagerAdapter = Objects.requireNonNull(tabPagerAdapter);
        View view = getView();
        ((ViewPager) (view == null ? null : view.findViewById(ResourceIds.viewPager))).setAdapter(pagerAdapter);
        View view2 = getView();
        ((ViewPager) (view2 == null ? null : view2.findViewById(ResourceIds.viewPager))).setCurrentItem(currentItem);
        View view3 = getView();
        ((SlidingTabView) (view3 == null ? null : view3.findViewById(ResourceIds.slidingTabs))).setDividerColors(new int[]{androidx.core.content.ContextCompat.getColor(requireActivity(), ColorIds.colorPrimary)});
        View view4 = getView();
        ((SlidingTabView) (view4 == null ? null : view4.findViewById(ResourceIds.slidingTabs))).setTextColor(androidx.core.content.ContextCompat.getColor(requireActivity(), ColorIds.colorPrimary));
        View view5 = getView();
        ((SlidingTabView) (view5 == null ? null : view5.findViewById(ResourceIds.slidingTabs))).setSelectedIndicatorColors(androidx.core.content.ContextCompat.getColor(requireActivity(), ColorIds.colorPrimary));
        View view6 = getView();
        SlidingTabView slidingTabView = (SlidingTabView) (view6 == null ? null : view6.findViewById(ResourceIds.slidingTabs));
        View view7 = getView();
        slidingTabView.setViewPager((ViewPager) (view7 == null ? null : view7.findViewById(ResourceIds.viewPager)));
        // Set here because onPageSelected fires only on a page change, not for the page shown at
        // first.
        currentFragment = pagerAdapter.getItem(currentItem);
        View view8 = getView();
        ViewPager viewPager1 = (ViewPager) (view8 == null ? null : view8.findViewById(ResourceIds.viewPager));
        viewPager1.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int index, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int index) {
            }

            @Override
            public void onPageSelected(int index) {
                currentFragment = pagerAdapter.getItem(index);
            }
        });
        View view9 = getView();
        Button button = (Button) (view9 == null ? null : view9.findViewById(ResourceIds.memberRequestButton));
        // The library is captured for the click handler, which builds the registration screen's
        // arguments from it.
        Library library = storeLibrary;
        button.setOnClickListener(v -> {
            Bundle args = LibraryArgs.companion.createLibraryArguments(library);
            // Request code 98 is matched in onActivityResult, which marks the button as sent on success.
            CommonActivity.launcher.launch(requireActivity(), MemberRegistrationFragment.class, args, 98, StringIds.membershipRequest, true);
        });
    }

    /**
     * Replaces the header container through the activity's fragment manager, not the child
     * manager. commitAllowingStateLoss avoids an exception when the activity state is already
     * saved. With a null fragment or no activity, nothing happens, and the argument is returned
     * either way.
     */
    private final Fragment showDetailFragment(Fragment fragment) {
        if (fragment != null) {
            androidx.fragment.app.FragmentActivity activity = getActivity();
            androidx.fragment.app.FragmentTransaction transaction = null;
            if (activity != null) {
                androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager != null) {
                    transaction = fragmentManager.beginTransaction();
                }
            }
            if (transaction != null) {
                transaction.replace(ResourceIds.headerContainer, fragment);
            }
            if (transaction != null) {
                transaction.commitAllowingStateLoss();
            }
        }
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK; results with any other code are ignored.
        if (resultCode == -1) {
            // 98 is the membership request screen opened from the request button
            if (requestCode == 98) {
                configureButton();
            } else {
                // Other codes, such as 96 from the edit form, go to both the header's static
                // instance and the current tab fragment, when each exists.
                LibraryHeaderFragment libraryHeaderFragment = LibraryHeaderFragment.companion.getInstance();
                if (libraryHeaderFragment != null) {
                    libraryHeaderFragment.onActivityResult(requestCode, resultCode, intent);
                }
                Fragment fragment = currentFragment;
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        instance = this;
        // Turns on the options menu so that onCreateOptionsMenu and onOptionsItemSelected are called.
        setHasOptionsMenu(true);
        // The key matches the one Factory.create writes. A missing value or one of another type
        // leaves library null.
        Bundle args = LibraryArgs.companion.getLibraryArguments(this);
        Object obj = args.getSerializable(Library.class.getName());
        library = obj instanceof Library ? (Library) obj : null;
    }

    /**
     * The library menu is inflated only when the session has a member. Each icon is then wrapped
     * and tinted colorPrimary, and MenuBuilder is told to show icons in the overflow too.
     */
    @Override
    @SuppressLint({"RestrictedApi"})
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        LibrarySession.CompanionObject companion = LibrarySession.Companion;
        if (companion.getMember() != null) {
            menuInflater.inflate(MenuLayouts.libraryMenu, menu);
        }
        if (menu instanceof androidx.appcompat.view.menu.MenuBuilder) {
            ((androidx.appcompat.view.menu.MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        int size = menu.size();
        for (int index = 0; index < size; index++) {
            MenuItem item = menu.getItem(index);
            Drawable icon = item.getIcon();
            Drawable theDrawable = icon == null ? null : androidx.core.graphics.drawable.DrawableCompat.wrap(icon);
            if (theDrawable != null) {
                androidx.fragment.app.FragmentActivity activity = getActivity();
                if (activity != null) {
                    androidx.core.graphics.drawable.DrawableCompat.setTint(theDrawable, androidx.core.content.ContextCompat.getColor(activity, ColorIds.colorPrimary));
                }
            }
            // An item without an icon gets null back, so it stays without one.
            item.setIcon(theDrawable);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(LayoutIds.libraryFragment, viewGroup, false);
        return inflate;
    }

    /**
     * Clearing the session here means a later screen does not see this library or member.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LibrarySession.CompanionObject companion = LibrarySession.Companion;
        companion.setLibrary(null);
        companion.setMember(null);
    }

    /**
     * Both statistics items open the same screen with request code 0 and differ only in
     * INSIDE_TYPE. The method always returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Bundle args = LibraryArgs.companion.createLibraryArguments(library);
        int itemId = menuItem.getItemId();
        // The statistics screen charts books or members, as "INSIDE_TYPE" says.
        if (itemId == com.zalberio.aflibrary.R.id.actionBookStatistics || itemId == com.zalberio.aflibrary.R.id.actionMemberStatistics) {
            args.putString("INSIDE_TYPE", itemId == com.zalberio.aflibrary.R.id.actionBookStatistics ? "book" : "member");
            CommonActivity.launcher.launch(getActivity(), com.zalberio.aflibrary.library.insides.statistics.LibraryInsideStatisticsFragment.class, args, 0, true);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // As the About tab's edit button: the form's result comes back through request code 96.
        view.findViewById(ResourceIds.editLibraryView).setOnClickListener(v -> CommonActivity.launcher.launchFragmentWithBundleForResult(getActivity(), LibraryFormFragment.class, LibraryArgs.companion.createLibraryArguments(library), 96, 0, true));
        // Loading starts only after the view exists, because the callbacks look up views through
        // getView().
        loadLibrary();
    }
}
