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
import com.zalberio.aflibrary.DrawableIds;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.auth.models.AccessPermission;
import com.zalberio.aflibrary.library.insides.models.LabelValueItem;
import com.zalberio.aflibrary.library.members2.LibraryHostFragment;
import com.zalberio.aflibrary.library.members2.MemberFormFragment;
import com.zalberio.aflibrary.library.members2.MemberRequestsFragment;
import com.zalberio.aflibrary.library.members2.TrashedMembersFragment;
import com.zalberio.aflibrary.library.models.LibraryMember;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.session.LibrarySession;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class LibraryMemberSumByDifferentCriteriaFragment extends Fragment {
    public static final Companion companion = new Companion(null);
    /**
     * Starts true and turns false once any count item is added; refreshContent hides the whole
     * view while it is still true.
     */
    private boolean statsHidden = true;
    private final Function1<UIButtonField, Unit> buttonClickHandler = new Function1<UIButtonField, Unit>() {

        public final void openField(UIButtonField field) {
            Intrinsics.checkNotNullParameter(field, "field");
            // The base arguments come from the session library; the button's extras are merged in
            // afterwards, so a shared key takes the extra's value.
            Bundle args = LibraryArgs.companion.createLibraryArguments(LibrarySession.Companion.getLibrary());
            Bundle extra = field.getBundle();
            if (extra != null) {
                args.putAll(extra);
            }
            Class fragmentClass = field.getFragmentClass();
            // A button with no fragment class does nothing when tapped.
            if (fragmentClass != null) {
                CommonActivity.launcher.launch(getActivity(), fragmentClass, args, 0, true);
            }
        }

        @Override
        public Unit invoke(UIButtonField uIButtonField) {
            openField(uIButtonField);
            return Unit.INSTANCE;
        }
    };

    private final void setupActionButtons(Library library) {
        ArrayList arrayList = new ArrayList();
        LibrarySession.CompanionObject companion2 = LibrarySession.Companion;
        // The only button, add member, is added only with the library_member_add permission;
        // without it the adapter gets an empty list.
        if (LibrarySession.Companion.checkLibraryPermission(library, AccessPermission.library_member_add, null)) {
            arrayList.add(new UIButtonField(getString(R.string.add_member), DrawableIds.addIcon, MemberFormFragment.class, null));
        }
        ButtonAdapter buttonAdapter = new ButtonAdapter(requireContext(), arrayList);
        buttonAdapter.setOnItemClick(this.buttonClickHandler);
        View view = getView();
        ((RecyclerView) (view == null ? null : view.findViewById(ResourceIds.buttonList))).setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        View view2 = getView();
        ((RecyclerView) (view2 == null ? null : view2.findViewById(ResourceIds.buttonList))).setAdapter(buttonAdapter);
    }

    private final void setupMemberCounts(Library library) {
        ArrayList arrayList = new ArrayList();
        LibrarySession.CompanionObject companion2 = LibrarySession.Companion;
        if (LibrarySession.Companion.checkLibraryPermission(library, AccessPermission.library_member_add, null)) {
            this.statsHidden = false;
            String string = getString(R.string.members);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.members)");
            // Each item carries a label, a count read from the library, the screen to open on tap
            // and a null key.
            arrayList.add(new LabelValueItem(string, library.getTotal_members(), LibraryHostFragment.class, null));
        }
        if (LibrarySession.Companion.checkLibraryPermission(library, AccessPermission.library_member_add, null)) {
            this.statsHidden = false;
            String string2 = getString(R.string.requested);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.requested)");
            arrayList.add(new LabelValueItem(string2, library.getTotal_member_requests(), MemberRequestsFragment.class, null));
        }
        if (LibrarySession.Companion.checkLibraryPermission(library, AccessPermission.library_member_restore, null)) {
            this.statsHidden = false;
            String string3 = getString(R.string.trashed);
            Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.trashed)");
            arrayList.add(new LabelValueItem(string3, library.getTotal_trashed_members(), TrashedMembersFragment.class, null));
        }
        // The child is found by its container id; if it is absent or of another type, the items
        // are built but never shown.
        Fragment findFragmentById = getChildFragmentManager().findFragmentById(ResourceIds.dayStatsContainer);
        TodayYesterdayThisMonthLastMonthHorizontalFragment todayYesterdayThisMonthLastMonthHorizontalFragment = findFragmentById instanceof TodayYesterdayThisMonthLastMonthHorizontalFragment ? (TodayYesterdayThisMonthLastMonthHorizontalFragment) findFragmentById : null;
        if (todayYesterdayThisMonthLastMonthHorizontalFragment != null) {
            // A null title makes the child hide its title text.
            todayYesterdayThisMonthLastMonthHorizontalFragment.renderList(arrayList, null);
        }
    }

    private final void refreshContent(LibraryMember member) {
        Library library = LibrarySession.Companion.getLibrary();
        if (!(library == null || member == null)) {
            setupMemberCounts(library);
            setupActionButtons(library);
            // If the user has neither permission checked above, no item is added, statsHidden
            // stays true and the view is set to GONE (8).
            if (isStatsHidden()) {
                View view = getView();
                if (view != null) {
                    view.setVisibility(8);
                }
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_library_member_sum, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the counts and buttons follow the session state at that
        // moment.
        reload();
    }

    public final boolean isStatsHidden() {
        return this.statsHidden;
    }

    public final void reload() {
        // Public so a host can refresh the content without waiting for a resume.
        refreshContent(LibrarySession.Companion.getMember());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
