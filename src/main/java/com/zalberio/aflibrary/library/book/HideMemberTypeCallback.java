/*
 * Hides the member type label of a LibraryBookIssueMemberHeaderFragment, packaged as a Kotlin
 * no-argument function. MemberBinder passes it to runIfNullElse together with
 * ShowMemberTypeCallback, with the member's type as the first argument.
 */
package com.zalberio.aflibrary.library.book;

import android.view.View;
import android.widget.TextView;

import com.zalberio.aflibrary.ResourceIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class HideMemberTypeCallback extends Lambda implements Function0 {
    final LibraryBookIssueMemberHeaderFragment fragment;

    HideMemberTypeCallback(LibraryBookIssueMemberHeaderFragment libraryBookIssueMemberHeaderFragment) {
        // super(0) gives the Lambda base an arity of zero, which matches Function0.
        super(0);
        this.fragment = libraryBookIssueMemberHeaderFragment;
    }

    public final void invokeBody() {
        LibraryBookIssueMemberHeaderFragment libraryBookIssueMemberHeaderFragment = this.fragment;
        View view = libraryBookIssueMemberHeaderFragment.getView();
        TextView textView = (TextView) (view == null ? null : view.findViewById(ResourceIds.memberTypeText));
        // Throws a NullPointerException if the fragment has no view or the layout lacks
        // memberTypeText, so this must run only while the view exists.
        Intrinsics.checkNotNull(textView);
        // 8 is View.GONE, so the hidden label also stops taking up layout space.
        textView.setVisibility(8);
    }

    @Override
    public Object invoke() {
        invokeBody();
        // Function0 must return a value, so Unit.INSTANCE is returned after the side effect.
        return Unit.INSTANCE;
    }
}
