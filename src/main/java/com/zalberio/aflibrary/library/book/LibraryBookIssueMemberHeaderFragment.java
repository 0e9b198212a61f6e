/*
 * Displays the header for a library member during a book issue: avatar, full name, member code,
 * member type and library name. onCreate reads the member and library from the library arguments
 * bundle, onCreateView inflates the layout, and onViewCreated hands the member to bindMember.
 * bindMember passes two callbacks to runIfNullElse: a ClearViewsCallback, which blanks every
 * field, and a MemberBinder, which fills them. The static helpers getLibrary and clearViewsOf let
 * those callback classes reach the private library field and clearViews.
 */
package com.zalberio.aflibrary.library.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.extensions.NullChecksKt;
import com.zalberio.afcommonlibrary.utils.imgs.CircularImageView;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.library.models.LibraryMember;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.views.helpers.AvatarBinder;

import java.io.Serializable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LibraryBookIssueMemberHeaderFragment extends Fragment {
    private Library library;
    private LibraryMember member;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = LibraryArgs.companion.getLibraryArguments(this);
        Serializable serializableExtra = args.getSerializable(LibraryMember.class.getName());
        // Both values are looked up by class name, and a missing or mistyped entry becomes null.
        // The library is read later by MemberBinder through getLibrary.
        this.member = serializableExtra instanceof LibraryMember ? (LibraryMember) serializableExtra : null;
        Serializable serializableExtra2 = args.getSerializable(Library.class.getName());
        this.library = serializableExtra2 instanceof Library ? (Library) serializableExtra2 : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(ResourceIdGroupOne.fragmentLibraryBookIssueMemberHeader, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        bindMember(this.member);
    }

    /**
     * Each call builds fresh callbacks bound to this fragment. It must run while the view exists,
     * since both callbacks find their views through getView().
     */
    public final void bindMember(final LibraryMember libraryMember) {
        try {
            final class ClearViewsCallback extends Lambda implements Function0 {
                ClearViewsCallback() {
                    super(0);
                }

                public final void refresh() {
                    // Goes through the static clearViewsOf helper to run the fragment's private
                    // clearViews.
                    clearViewsOf(LibraryBookIssueMemberHeaderFragment.this);
                }

                @Override
                public Object invoke() {
                    refresh();
                    return Unit.INSTANCE;
                }
            }
            // Clears the header when there is no member, otherwise fills it in
            NullChecksKt.runIfNullElse(libraryMember, new ClearViewsCallback(), new MemberBinder(libraryMember, this));
        } catch (Exception e) {
            // Any Exception thrown in this block is printed and swallowed instead of being passed
            // to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Resets each header field. The avatar, if the layout has one, gets loadUserPhoto with a null
     * user. The name, code and library name are set to empty strings, and the type label is set to
     * View.GONE. The four text views are required, and a missing one makes checkNotNull throw.
     */
    private final void clearViews() {
        View view = getView();
        CircularImageView circularImageView = (CircularImageView) (view == null ? null : view.findViewById(ResourceIds.memberAvatarImage));
        if (circularImageView != null) {
            AvatarBinder.loadUserPhoto(circularImageView, null, false, null);
        }
        View view3 = getView();
        TextView textView = (TextView) (view3 == null ? null : view3.findViewById(ResourceIds.memberNameText));
        Intrinsics.checkNotNull(textView);
        textView.setText("");
        View view4 = getView();
        TextView textView2 = (TextView) (view4 == null ? null : view4.findViewById(ResourceIds.memberCodeText));
        Intrinsics.checkNotNull(textView2);
        textView2.setText("");
        View view5 = getView();
        TextView textView3 = (TextView) (view5 == null ? null : view5.findViewById(ResourceIds.memberTypeText));
        Intrinsics.checkNotNull(textView3);
        textView3.setVisibility(8);
        View view6 = getView();
        TextView textView4 = (TextView) (view6 == null ? null : view6.findViewById(ResourceIds.memberLibraryNameText));
        Intrinsics.checkNotNull(textView4);
        textView4.setText("");
    }

    /**
     * Static accessor so MemberBinder can read the private library field. It returns null when no
     * library was passed in the arguments.
     */
    public static final Library getLibrary(LibraryBookIssueMemberHeaderFragment fragment) {
        return fragment.library;
    }

    /**
     * Static bridge so ClearViewsCallback can run the private clearViews.
     */
    public static final void clearViewsOf(LibraryBookIssueMemberHeaderFragment fragment) {
        fragment.clearViews();
    }
}
