/*
 * Shows the member type label in a LibraryBookIssueMemberHeaderFragment and sets it to the name of
 * the member's type. It is packaged as a Kotlin no-argument function that MemberBinder hands to
 * runIfNullElse.
 */
package com.zalberio.aflibrary.library.book;

import android.view.View;
import android.widget.TextView;

import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.membertype.models.LibraryMemberType;
import com.zalberio.aflibrary.library.models.LibraryMember;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ShowMemberTypeCallback extends Lambda implements Function0 {
    final LibraryBookIssueMemberHeaderFragment fragment;
    final LibraryMember member;

    ShowMemberTypeCallback(LibraryBookIssueMemberHeaderFragment libraryBookIssueMemberHeaderFragment, LibraryMember libraryMember) {
        super(0);
        this.fragment = libraryBookIssueMemberHeaderFragment;
        this.member = libraryMember;
    }

    public final void invokeBody() {
        LibraryBookIssueMemberHeaderFragment libraryBookIssueMemberHeaderFragment = this.fragment;
        View view = libraryBookIssueMemberHeaderFragment.getView();
        String str = null;
        TextView textView = (TextView) (view == null ? null : view.findViewById(ResourceIds.memberTypeText));
        Intrinsics.checkNotNull(textView);
        // 0 is View.VISIBLE, which undoes the GONE state set by HideMemberTypeCallback or
        // clearViews.
        textView.setVisibility(0);
        View view2 = libraryBookIssueMemberHeaderFragment.getView();
        // The label is looked up a second time through getView(), and a missing view makes
        // checkNotNull throw just as the first lookup would.
        TextView textView2 = (TextView) (view2 == null ? null : view2.findViewById(ResourceIds.memberTypeText));
        Intrinsics.checkNotNull(textView2);
        LibraryMemberType member_type = this.member.getMember_type();
        // The member type is read again here, and if it is null the label is shown with null text.
        if (member_type != null) {
            str = member_type.getName();
        }
        textView2.setText(str);
    }

    @Override
    public Object invoke() {
        invokeBody();
        return Unit.INSTANCE;
    }
}
