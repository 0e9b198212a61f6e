/*
 * Shows a book's rating breakdown: the average as text and stars, the total review count, and one
 * row per star level from five down to one. The Book comes from the library arguments in onCreate
 * and is only read here, never replaced, and all drawing happens once in onViewCreated. For each
 * level the code hands BookRatingUtils.setRatingWeights the level's own total, one shared value
 * from BookRatingUtils.getStarCounts, and that level's active and inactive views. With no book
 * nothing is filled in. When getStarCounts returns null, the average and review count are still
 * shown but the five rows are left as laid out.
 */
package com.zalberio.aflibrary.book.review;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.models.Book;
import com.zalberio.aflibrary.views.helpers.BookRatingUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class RatingSummary2Fragment extends Fragment {
    /**
     * Companion has no members beyond its constructors.
     */
    public static final Companion companion = new Companion(null);
    private Book book;

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Serializable serializable = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Book.class.getName());
        // A missing entry or one of another type leaves book null, so onViewCreated fills nothing
        // in.
        this.book = serializable instanceof Book ? (Book) serializable : null;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(LayoutIds.fragmentRatingSummary2, viewGroup, false);
        // Throws if inflate returned null, before the view reaches the framework.
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou…r,\n                false)");
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // These two views are looked up on the view passed in, and each check throws if its id is
        // absent from the layout, even when no book is set.
        View avgRatingView = view.findViewById(ResourceIds.avgRatingTextView);
        Intrinsics.checkNotNullExpressionValue(avgRatingView, "view.findViewById(R.id.avgRatingTextView)");
        TextView textView = (TextView) avgRatingView;
        View avgRatingBarView = view.findViewById(ResourceIds.avgRatingBar);
        Intrinsics.checkNotNullExpressionValue(avgRatingBarView, "view.findViewById(R.id.avgRatingBar)");
        RatingBar ratingBar = (RatingBar) avgRatingBarView;
        // Read once into a local, so all values below come from the same Book.
        Book book = this.book;
        if (book != null) {
            textView.setText(String.valueOf(book.getAvg_rating()));
            ratingBar.setRating(book.getAvg_rating());
            // Unlike the two views above, the review count view is reached through getView(), and
            // a null result there makes setText throw.
            View rootView = getView();
            ((TextView) (rootView == null ? null : rootView.findViewById(ResourceIds.totalReviewsTextView))).setText(BookRatingUtils.formatCount(book.getTotal_reviews()));
            // Null here means no breakdown is drawn; otherwise the same longValue() result is
            // passed as the shared value to all five levels below.
            Number starCounts = BookRatingUtils.getStarCounts(book);
            if (starCounts != null) {
                starCounts.longValue();
                // requireActivity throws if the fragment is not attached, so each level's call
                // needs the fragment still attached.
                FragmentActivity activity = requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                // Level five pairs getTotal_5_stars with the star5 views; the four blocks that
                // follow repeat this with the matching total and views for four, three, two and
                // one.
                long total_5_stars = book.getTotal_5_stars();
                long count5 = starCounts.longValue();
                View rootView5a = getView();
                View star5ActiveView = rootView5a == null ? null : rootView5a.findViewById(ResourceIds.star5ActiveView);
                // Each check throws when getView() is null or the layout lacks the id, so all ten
                // star views must exist in fragmentRatingSummary2.
                Intrinsics.checkNotNullExpressionValue(star5ActiveView, "star5ActiveView");
                View rootView5b = getView();
                View star5InactiveView = null;
                if (rootView5b != null) {
                    star5InactiveView = rootView5b.findViewById(ResourceIds.star5InactiveView);
                }
                Intrinsics.checkNotNullExpressionValue(star5InactiveView, "star5InactiveView");
                // Called once per level, from five down to one, each time with its own pair of
                // views, so no two levels share a view.
                BookRatingUtils.setRatingWeights(activity, total_5_stars, count5, star5ActiveView, star5InactiveView);
                FragmentActivity activity2 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity2, "requireActivity()");
                long total_4_stars = book.getTotal_4_stars();
                long count4 = starCounts.longValue();
                View rootView4a = getView();
                View star4ActiveView = rootView4a == null ? null : rootView4a.findViewById(ResourceIds.star4ActiveView);
                Intrinsics.checkNotNullExpressionValue(star4ActiveView, "star4ActiveView");
                View rootView4b = getView();
                View star4InactiveView = null;
                if (rootView4b != null) {
                    star4InactiveView = rootView4b.findViewById(ResourceIds.star4InactiveView);
                }
                Intrinsics.checkNotNullExpressionValue(star4InactiveView, "star4InactiveView");
                // Level four, with total_4_stars and the star4 views.
                BookRatingUtils.setRatingWeights(activity2, total_4_stars, count4, star4ActiveView, star4InactiveView);
                FragmentActivity activity3 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity3, "requireActivity()");
                long total_3_stars = book.getTotal_3_stars();
                long count3 = starCounts.longValue();
                View rootView3a = getView();
                View star3ActiveView = rootView3a == null ? null : rootView3a.findViewById(ResourceIds.star3ActiveView);
                Intrinsics.checkNotNullExpressionValue(star3ActiveView, "star3ActiveView");
                View rootView3b = getView();
                View star3InactiveView = null;
                if (rootView3b != null) {
                    star3InactiveView = rootView3b.findViewById(ResourceIds.star3InactiveView);
                }
                Intrinsics.checkNotNullExpressionValue(star3InactiveView, "star3InactiveView");
                BookRatingUtils.setRatingWeights(activity3, total_3_stars, count3, star3ActiveView, star3InactiveView);
                FragmentActivity activity4 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity4, "requireActivity()");
                long total_2_stars = book.getTotal_2_stars();
                long count2 = starCounts.longValue();
                View rootView2a = getView();
                View star2ActiveView = rootView2a == null ? null : rootView2a.findViewById(ResourceIds.star2ActiveView);
                Intrinsics.checkNotNullExpressionValue(star2ActiveView, "star2ActiveView");
                View rootView2b = getView();
                View star2InactiveView = null;
                if (rootView2b != null) {
                    star2InactiveView = rootView2b.findViewById(ResourceIds.star2InactiveView);
                }
                Intrinsics.checkNotNullExpressionValue(star2InactiveView, "star2InactiveView");
                BookRatingUtils.setRatingWeights(activity4, total_2_stars, count2, star2ActiveView, star2InactiveView);
                FragmentActivity activity5 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity5, "requireActivity()");
                long total_1_stars = book.getTotal_1_stars();
                long count1 = starCounts.longValue();
                View rootView1a = getView();
                View star1ActiveView = rootView1a == null ? null : rootView1a.findViewById(ResourceIds.star1ActiveView);
                Intrinsics.checkNotNullExpressionValue(star1ActiveView, "star1ActiveView");
                View rootView1b = getView();
                View star1InactiveView = null;
                if (rootView1b != null) {
                    star1InactiveView = rootView1b.findViewById(ResourceIds.star1InactiveView);
                }
                Intrinsics.checkNotNullExpressionValue(star1InactiveView, "star1InactiveView");
                // Level one comes last; if any earlier lookup or check threw, the lower levels are
                // never reached.
                BookRatingUtils.setRatingWeights(activity5, total_1_stars, count1, star1ActiveView, star1InactiveView);
            }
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
