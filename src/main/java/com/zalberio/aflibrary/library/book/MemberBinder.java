/*
 * Fills a LibraryBookIssueMemberHeaderFragment's header from a LibraryMember, packaged as a Kotlin
 * no-argument function. It loads the user's photo into the avatar if the layout has one, then
 * writes the user's full name and the formatted member code. It passes HideMemberTypeCallback and
 * ShowMemberTypeCallback to runIfNullElse for the member type, and writes the library name it
 * reads through the fragment's getLibrary. The fragment's view must exist when invoke runs, since
 * every text view lookup goes through getView().
 */
package com.zalberio.aflibrary.library.book;

import android.view.View;
import android.widget.TextView;

import com.zalberio.afcommonlibrary.extensions.NullChecksKt;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.afcommonlibrary.utils.imgs.CircularImageView;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.models.LibraryMember;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.views.helpers.AvatarBinder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class MemberBinder extends Lambda implements Function0 {
    final LibraryMember member;
    final LibraryBookIssueMemberHeaderFragment fragment;

    MemberBinder(LibraryMember libraryMember, LibraryBookIssueMemberHeaderFragment libraryBookIssueMemberHeaderFragment) {
        super(0);
        this.member = libraryMember;
        this.fragment = libraryBookIssueMemberHeaderFragment;
    }

    public final void invokeBody() {
        LibraryMember libraryMember = this.member;
        LibraryBookIssueMemberHeaderFragment libraryBookIssueMemberHeaderFragment = this.fragment;
        View view = libraryBookIssueMemberHeaderFragment.getView();
        CircularImageView circularImageView = (CircularImageView) (view == null ? null : view.findViewById(ResourceIds.memberAvatarImage));
        // When the avatar view exists, a null member or user makes checkNotNull throw before any
        // text is written.
        if (circularImageView != null) {
            User user = libraryMember == null ? null : libraryMember.getUser();
            Intrinsics.checkNotNull(user);
            AvatarBinder.loadUserPhoto(circularImageView, user, false, null);
        }
        View libraryNameView = null;
        View view2 = libraryBookIssueMemberHeaderFragment.getView();
        TextView nameView = (TextView) (view2 == null ? null : view2.findViewById(ResourceIds.memberNameText));
        Intrinsics.checkNotNull(nameView);
        User user2 = libraryMember == null ? null : libraryMember.getUser();
        // The name step needs a non-null member and user whether or not there is an avatar, so a
        // member without a user fails here at the latest.
        Intrinsics.checkNotNull(user2);
        nameView.setText(user2.getFullName());
        View view3 = libraryBookIssueMemberHeaderFragment.getView();
        TextView codeView = (TextView) (view3 == null ? null : view3.findViewById(ResourceIds.memberCodeText));
        Intrinsics.checkNotNull(codeView);
        codeView.setText(libraryMember.getFormattedMemberCode());
        // Both type callbacks are built up front with this fragment, and runIfNullElse receives
        // the member type as its first argument.
        NullChecksKt.runIfNullElse(libraryMember.getMember_type(), new HideMemberTypeCallback(libraryBookIssueMemberHeaderFragment),
                new ShowMemberTypeCallback(libraryBookIssueMemberHeaderFragment, libraryMember));
        Library library2 = LibraryBookIssueMemberHeaderFragment.getLibrary(libraryBookIssueMemberHeaderFragment);
        // Without a library, the library name view keeps its current text, which may be the empty
        // string left by an earlier clearViews.
        if (library2 != null) {
            View view4 = libraryBookIssueMemberHeaderFragment.getView();
            if (view4 != null) {
                libraryNameView = view4.findViewById(ResourceIds.memberLibraryNameText);
            }
            Intrinsics.checkNotNull(libraryNameView);
            ((TextView) libraryNameView).setText(library2.getName());
        }
    }

    @Override
    public Object invoke() {
        invokeBody();
        return Unit.INSTANCE;
    }
}
