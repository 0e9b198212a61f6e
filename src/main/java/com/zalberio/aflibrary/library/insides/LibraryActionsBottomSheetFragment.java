/*
 * Shows a library action panel as a bottom sheet that the user switches between expanded and
 * collapsed with one image button. onViewCreated calls setupBottomSheet first. If the session's
 * current library and member belong to different libraries, the sheet is hidden. Otherwise a
 * BottomSheetBehavior is attached, the state callback is registered and the toggle listener is
 * set. A click goes through toggleSheet to expandSheet or collapseSheet, which set the state and
 * swap the button icon. The callback also swaps the icon when the state reaches expanded or
 * collapsed by other means, such as dragging. newInstance stores the library in the arguments, and
 * onCreate reads it back.
 */
package com.zalberio.aflibrary.library.insides;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback;
import com.zalberio.aflibrary.DrawableIds;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.auth.models.AccessPermission;
import com.zalberio.aflibrary.library.models.LibraryMember;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.session.LibrarySession;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class LibraryActionsBottomSheetFragment extends Fragment {
    /**
     * Holds the newInstance factory, which builds the fragment together with its library argument.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Library taken from the fragment arguments in onCreate; it stays null when the argument is
     * missing or is not a Library.
     */
    private Library library;
    /**
     * Stays null unless setupBottomSheet takes the same-library branch; toggleSheet, expandSheet
     * and collapseSheet call checkNotNull on it, so they throw if they run before that.
     */
    private BottomSheetBehavior<NestedScrollView> bottomSheetBehavior;
    private final View.OnClickListener toggleClickListener;
    private final BottomSheetCallback bottomSheetCallback;

    public LibraryActionsBottomSheetFragment() {
        LibraryActionsBottomSheetFragment libraryActionsBottomSheetFragment = this;
        // Created once in the constructor, so every setup attaches the same listener instance.
        this.toggleClickListener = view -> onToggleClick(libraryActionsBottomSheetFragment, view);
        this.bottomSheetCallback = new BottomSheetCallback() {

            @Override // com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
            public void onSlide(View bottomSheet, float slideOffset) {
                Intrinsics.checkNotNullParameter(bottomSheet, "bottomSheet");
            }

            @Override // com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
            public void onStateChanged(View bottomSheet, int newState) {
                Intrinsics.checkNotNullParameter(bottomSheet, "bottomSheet");
                View view = null;
                ImageButton imageButton;
                int i;
                // BottomSheetBehavior state 3 is STATE_EXPANDED and 4 is STATE_COLLAPSED; any
                // other state, such as dragging or settling, returns early and leaves the icon
                // unchanged.
                if (newState == 3) {
                    View root = LibraryActionsBottomSheetFragment.this.getView();
                    if (root != null) {
                        view = root.findViewById(ResourceIds.toggleButton);
                    }
                    // Throws if the fragment has no view or the layout lacks the toggle button.
                    Intrinsics.checkNotNull(view);
                    imageButton = (ImageButton) view;
                    i = DrawableIds.expandedIcon;
                } else if (newState == 4) {
                    View root = LibraryActionsBottomSheetFragment.this.getView();
                    if (root != null) {
                        view = root.findViewById(ResourceIds.toggleButton);
                    }
                    Intrinsics.checkNotNull(view);
                    imageButton = (ImageButton) view;
                    i = DrawableIds.collapsedIcon;
                } else {
                    return;
                }
                imageButton.setImageResource(i);
            }
        };
    }

    /**
     * Takes the fragment as an explicit parameter so the constructor's lambda can forward the
     * click to toggleSheet.
     */
    private static final void onToggleClick(LibraryActionsBottomSheetFragment this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.toggleSheet();
    }

    private final void collapseSheet() {
        BottomSheetBehavior<NestedScrollView> bottomSheetBehavior2 = this.bottomSheetBehavior;
        Intrinsics.checkNotNull(bottomSheetBehavior2);
        // State 4 is collapsed; the icon is set right away, and the state callback sets the same
        // icon again once the sheet settles.
        bottomSheetBehavior2.setState(4);
        View view = getView();
        View button = view == null ? null : view.findViewById(ResourceIds.toggleButton);
        Intrinsics.checkNotNull(button);
        ((ImageButton) button).setImageResource(DrawableIds.collapsedIcon);
    }

    private final void expandSheet() {
        BottomSheetBehavior<NestedScrollView> bottomSheetBehavior2 = this.bottomSheetBehavior;
        Intrinsics.checkNotNull(bottomSheetBehavior2);
        // State 3 is expanded; the icon is updated here without waiting for the callback.
        bottomSheetBehavior2.setState(3);
        View view = getView();
        View button = view == null ? null : view.findViewById(ResourceIds.toggleButton);
        Intrinsics.checkNotNull(button);
        ((ImageButton) button).setImageResource(DrawableIds.expandedIcon);
    }

    private final void setupBottomSheet() {
        LibrarySession.CompanionObject companion2 = LibrarySession.Companion;
        Library library = companion2.getLibrary();
        if (library != null) {
            LibraryMember member = companion2.getMember();
            if (member != null) {
                // The sheet is set up only when the member's library id equals the current
                // library's id.
                boolean sameLibrary = Intrinsics.areEqual(library.getId(), member.getLibrary_id());
                if (!sameLibrary) {
                    View view = getView();
                    ((NestedScrollView) (view != null ? view.findViewById(ResourceIds.bottomSheet) : null)).setVisibility(8);
                } else {
                    View view = getView();
                    ((NestedScrollView) (view == null ? null : view.findViewById(ResourceIds.bottomSheet))).setFillViewport(true);
                    View view2 = getView();
                    // BottomSheetBehavior.from throws unless the view's layout params carry a
                    // BottomSheetBehavior, so the layout must declare one on the bottom sheet
                    // view.
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(view2 == null ? null : view2.findViewById(ResourceIds.bottomSheet));
                    this.bottomSheetBehavior = behavior;
                    if (behavior != null) {
                        behavior.addBottomSheetCallback(this.bottomSheetCallback);
                    }
                    View view3 = getView();
                    ImageButton imageButton = (ImageButton) (view3 != null ? view3.findViewById(ResourceIds.toggleButton) : null);
                    if (imageButton != null) {
                        imageButton.setOnClickListener(this.toggleClickListener);
                    }
                }
            }
        }
    }

    /**
     * When a member is present, runs two permission checks against the library from the arguments;
     * any exception they throw is printed and swallowed, so view creation still finishes.
     */
    private final void checkPermissions(Library library, LibraryMember member) {
        if (member != null) {
            try {
                LibrarySession.CompanionObject companion2 = LibrarySession.Companion;
                LibrarySession.Companion.checkLibraryPermission(this.library, AccessPermission.library_book_issue_create, null);
                LibrarySession.Companion.checkLibraryPermission(this.library, AccessPermission.library_book_collect, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final void toggleSheet() {
        BottomSheetBehavior<NestedScrollView> bottomSheetBehavior2 = this.bottomSheetBehavior;
        Intrinsics.checkNotNull(bottomSheetBehavior2);
        // Only the expanded state leads to collapsing; collapsed, dragging or any other state
        // leads to expanding.
        if (bottomSheetBehavior2.getState() == 3) {
            collapseSheet();
        } else {
            expandSheet();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        Library library2;
        super.onCreate(savedInstanceState);
        // Looks up the value stored under the Library class name, the same key that newInstance
        // uses when it writes the argument.
        Serializable serializable = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Library.class.getName());
        if (serializable instanceof Library) {
            library2 = (Library) serializable;
        } else {
            library2 = null;
        }
        this.library = library2;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_library_actions_bottom_sheet, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreate because setupBottomSheet needs getView, which is
        // non-null only after onCreateView has returned.
        setupBottomSheet();
        checkPermissions(this.library, LibrarySession.Companion.getMember());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final LibraryActionsBottomSheetFragment newInstance(Library library) {
            LibraryActionsBottomSheetFragment fragment = new LibraryActionsBottomSheetFragment();
            Bundle args = new Bundle();
            args.putSerializable(Library.class.getName(), library);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
