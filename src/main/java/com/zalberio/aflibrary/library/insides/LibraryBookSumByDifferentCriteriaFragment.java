/*
 * Builds a summary panel for the session's current library: book counts and quick-action buttons,
 * each shown only if the member holds the matching permission. onResume calls refresh, which needs
 * a session member. loadSummary then takes the session library and runs addCounts followed by
 * addButtons. Both methods clear the shared isEmpty flag whenever a permission check passes, and
 * if none pass, the panel's view is hidden. A button tap merges library arguments with that
 * button's bundle and launches its fragment.
 */
package com.zalberio.aflibrary.library.insides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.adapters.ButtonAdapter;
import com.zalberio.afcommonlibrary.models.UIButtonField;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.auth.models.AccessPermission;
import com.zalberio.aflibrary.library.book.BookIssueHostFragment;
import com.zalberio.aflibrary.library.book.BookListFragment;
import com.zalberio.aflibrary.library.book.LibraryBookEditFragment;
import com.zalberio.aflibrary.library.book.LibraryBookIssueFragment;
import com.zalberio.aflibrary.library.book.LibraryBookNewIssueFragment;
import com.zalberio.aflibrary.library.book.LibraryBookIssuesFragment;
import com.zalberio.aflibrary.library.book.LibraryBookRequestsFragment;
import com.zalberio.aflibrary.library.insides.models.LabelValueItem;
import com.zalberio.aflibrary.library.models.LibraryMember;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.session.LibrarySession;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;

public final class LibraryBookSumByDifferentCriteriaFragment extends Fragment {
    public static final Companion Companion = new Companion(null);

    /**
     * Starts true and is only ever set to false. Once any permission check passes, the panel is
     * not hidden by later refreshes of this instance.
     */
    private boolean isEmpty = true;

    /**
     * Adds up to three buttons, in the order create, issue, collect, each gated by its own
     * permission. All of them share one bundle holding the session library.
     */
    private final void addButtons(Library library) {
        ArrayList arrayList = new ArrayList();
        Bundle bundle = new Bundle();
        bundle.putSerializable(Library.class.getName(), LibrarySession.Companion.getLibrary());
        if (LibrarySession.Companion.checkLibraryPermission(library, AccessPermission.library_book_add, null)) {
            isEmpty = false;
            String string = getString(R.string.create);
            arrayList.add(new UIButtonField(string, R.drawable.add, LibraryBookEditFragment.class, bundle));
        }
        if (LibrarySession.Companion.checkLibraryPermission(library, AccessPermission.library_book_issue_create, null)) {
            isEmpty = false;
            String string2 = getString(R.string.issue);
            arrayList.add(new UIButtonField(string2, R.drawable.ic_address_book__1_, LibraryBookNewIssueFragment.class, bundle));
        }
        if (LibrarySession.Companion.checkLibraryPermission(library, AccessPermission.library_book_collect, null)) {
            isEmpty = false;
            String string3 = getString(R.string.collect);
            arrayList.add(new UIButtonField(string3, R.drawable.ic_book__8_, LibraryBookIssueFragment.class, bundle));
        }
        // Reached from onResume through loadSummary, after onCreateView, so getView is expected to
        // return the inflated layout.
        ButtonAdapter buttonAdapter = new ButtonAdapter(requireActivity(), arrayList);
        buttonAdapter.setOnItemClick(onFieldClick);
        ((RecyclerView) getView().findViewById(R.id.rvListButtons)).setLayoutManager(new LinearLayoutManager(getActivity(), 0, false));
        ((RecyclerView) getView().findViewById(R.id.rvListButtons)).setAdapter(buttonAdapter);
    }

    /**
     * Builds LabelValueItems for the child fragment hosted in the layout. For example, a member
     * with only issue_create permission gets two items, requested and reading. If the child
     * fragment is missing or of another type, nothing is rendered, but isEmpty is still updated.
     */
    private final void addCounts(Library library) {
        TodayYesterdayThisMonthLastMonthHorizontalFragment todayYesterdayThisMonthLastMonthHorizontalFragment;
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.today_yesterday_this_month_last_month_horizontal_item_host_fragment);
        if (fragment instanceof TodayYesterdayThisMonthLastMonthHorizontalFragment) {
            todayYesterdayThisMonthLastMonthHorizontalFragment = (TodayYesterdayThisMonthLastMonthHorizontalFragment) fragment;
        } else {
            todayYesterdayThisMonthLastMonthHorizontalFragment = null;
        }
        ArrayList arrayList = new ArrayList();
        if (LibrarySession.Companion.checkLibraryPermission(library, AccessPermission.library_book_add, null)) {
            isEmpty = false;
            String string = getString(R.string.books);
            arrayList.add(new LabelValueItem(string, library.getTotal_books(), BookIssueHostFragment.class, null));
        }
        // One permission unlocks two counts: pending book requests and currently issued books.
        if (LibrarySession.Companion.checkLibraryPermission(library, AccessPermission.library_book_issue_create, null)) {
            isEmpty = false;
            String string2 = getString(R.string.requested);
            arrayList.add(new LabelValueItem(string2, library.getTotal_book_requests(), LibraryBookRequestsFragment.class, null));
            String string3 = getString(R.string.reading);
            arrayList.add(new LabelValueItem(string3, library.getTotal_issued_books(), LibraryBookIssuesFragment.class, null));
        }
        if (LibrarySession.Companion.checkLibraryPermission(library, AccessPermission.library_book_trash, null)) {
            isEmpty = false;
            String string4 = getString(R.string.trashed);
            arrayList.add(new LabelValueItem(string4, library.getTotal_trashed_books(), BookListFragment.class, null));
        }
        if (todayYesterdayThisMonthLastMonthHorizontalFragment != null) {
            // The second renderList argument is passed as null.
            todayYesterdayThisMonthLastMonthHorizontalFragment.renderList(arrayList, null);
        }
    }

    /**
     * Counts run before buttons. The emptiness check comes after both, because either one may
     * clear the flag.
     */
    private final void loadSummary(LibraryMember libraryMember) {
        Library library = LibrarySession.Companion.getLibrary();
        if (library != null && libraryMember != null) {
            addCounts(library);
            addButtons(library);
            if (isEmpty()) {
                View view = getView();
                if (view == null) {
                    return;
                }
                // 8 is View.GONE, so the panel takes no space when the member has none of the four
                // checked permissions.
                view.setVisibility(8);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_library_book_sum_by_different_criteria_item, viewGroup, false);
    }

    @Override
    public void onResume() {
        // Refreshing before super.onResume reloads counts and buttons each time the fragment
        // returns to the foreground.
        refresh();
        super.onResume();
    }

    public final boolean isEmpty() {
        return this.isEmpty;
    }

    /**
     * Does nothing while the session has no member.
     */
    public final void refresh() {
        LibraryMember member = LibrarySession.Companion.getMember();
        if (member != null) {
            loadSummary(member);
        }
    }

    /**
     * Wraps the click handler as a Kotlin Function1, because ButtonAdapter.setOnItemClick takes
     * that type.
     */
    private final Function1<UIButtonField, Unit> onFieldClick = new Function1<UIButtonField, Unit>() {
        @Override
        public Unit invoke(UIButtonField uiButtonField) {
            handleFieldClick(uiButtonField);
            return Unit.INSTANCE;
        }

        public void handleFieldClick(UIButtonField uiButtonField) {
            Class cls;
            // Library arguments are built first, then the button's own bundle is merged on top
            // with putAll. Any key present in both takes the button's value.
            Bundle bundleB = LibraryArgs.companion.createLibraryArguments(LibrarySession.Companion.getLibrary());
            Bundle bundle = uiButtonField.getBundle();
            if (bundle != null) {
                bundleB.putAll(bundle);
            }
            // Buttons without a fragment class are ignored.
            if (uiButtonField.getFragmentClass() != null && (cls = uiButtonField.getFragmentClass()) != null) {
                CommonActivity.launcher.launch(getActivity(), cls, bundleB, 0, true);
            }
        }
    };

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
