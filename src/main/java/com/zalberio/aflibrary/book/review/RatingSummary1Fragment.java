/*
 * Shows a book's average rating as text and stars plus its review count, and opens the review list
 * when the summary area is tapped. onCreate reads the Book from the library arguments,
 * onCreateView inflates the layout, and onViewCreated wires the tap handler and then calls
 * bindBook with that book. bindBook can be called later with another book, which replaces the
 * stored one, so a later tap opens reviews for it.
 */
package com.zalberio.aflibrary.book.review;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.StringIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.models.Book;
import com.zalberio.aflibrary.views.helpers.BookRatingUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class RatingSummary1Fragment extends Fragment {
    /**
     * Companion has no members beyond its constructors.
     */
    public static final Companion companion = new Companion(null);
    private Book book;

    /**
     * Handles a tap on the summary layout; it passes the book under the key Book.class.getName(),
     * the same key ReviewListFragment reads in onCreate, and does nothing while no book is stored.
     */
    private static final void openReviewList(RatingSummary1Fragment ratingSummary1Fragment, View view) {
        Intrinsics.checkNotNullParameter(ratingSummary1Fragment, "this$0");
        Book book = ratingSummary1Fragment.book;
        if (book != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(Book.class.getName(), book);
            CommonActivity.launcher.launchFragment(ratingSummary1Fragment.getActivity(), ReviewListFragment.class, bundle, StringIds.reviewsTitle, false);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Serializable serializable = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Book.class.getName());
        // A missing entry or one of another type leaves book null, so bindBook and the tap handler
        // then do nothing.
        this.book = serializable instanceof Book ? (Book) serializable : null;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        return layoutInflater.inflate(LayoutIds.fragmentRatingSummary1, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        View rootView = getView();
        final LinearLayout linearLayout = (LinearLayout) (rootView == null ? null : rootView.findViewById(ResourceIds.ratingSummaryLayout));
        if (linearLayout != null) {
            // The listener is set only when the layout holds ratingSummaryLayout; without it taps
            // have no effect, but binding still runs.
            linearLayout.setOnClickListener(clickedView -> openReviewList(this, clickedView));
        }
        bindBook(this.book);
    }

    public final void bindBook(Book book) {
        if (book != null) {
            this.book = book;
            // Each view is looked up again through getView(); if the view is gone or an id is
            // missing, the cast yields null and setText throws, so this must run only while the
            // view exists.
            View rootView = getView();
            ((TextView) (rootView == null ? null : rootView.findViewById(ResourceIds.avgRatingTextView))).setText(String.valueOf(book.getAvg_rating()));
            View rootView2 = getView();
            ((RatingBar) (rootView2 == null ? null : rootView2.findViewById(ResourceIds.avgRatingBar))).setRating(book.getAvg_rating());
            View rootView3 = getView();
            ((TextView) (rootView3 == null ? null : rootView3.findViewById(ResourceIds.totalReviewsTextView))).setText(BookRatingUtils.formatCount(book.getTotal_reviews()));
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
