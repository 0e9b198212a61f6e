/*
 * Lists the reviews of one book as plain text rows. onCreate reads the Book from the library
 * arguments, and onCreateView inflates the layout, keeps the ListView and starts loading through
 * BookBaseService with reviewsCallback. Each delivered page becomes one row per review in a new
 * ArrayAdapter, and errors go to the shared showErrors extension.
 */
package com.zalberio.aflibrary.book.review;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingMeta;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.aflibrary.book.models.BookReview;
import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;

import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.book.remote.BookBaseService;
import com.zalberio.aflibrary.models.Book;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class ReviewListFragment extends Fragment {
    /**
     * Null when the arguments carry no Book, and passed to loadReviews as it is.
     */
    private Book book;
    /**
     * Set in onCreateView and read by the callback; it stays null if the layout lacks
     * reviewListView, and results are then dropped.
     */
    private ListView reviewList;

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setHasOptionsMenu is called with true before the arguments are read.
        setHasOptionsMenu(true);
        Bundle args = LibraryArgs.companion.getLibraryArguments(this);
        if (args != null) {
            Serializable serializable = args.getSerializable(Book.class.getName());
            this.book = serializable instanceof Book ? (Book) serializable : null;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(LayoutIds.fragmentReviewList, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou…r,\n                false)");
        this.reviewList = (ListView) inflate.findViewById(ResourceIds.reviewListView);
        // The service is created with getActivity() but not kept, so nothing here holds on to it.
        new BookBaseService(getActivity()).loadReviews(book, reviewsCallback);
        return inflate;
    }

    /** Shows each review as its writer, stars and comment. */
    private final PagingCallback<BookReview> reviewsCallback = new PagingCallback<BookReview>() {
        @Override
        public void onDataPagingResponse(List<? extends BookReview> data, PagingLinks pagingLinks, PagingMeta meta) {
            ArrayList<String> lines = new ArrayList<>();
            for (BookReview review : data) {
                // For a rating of 3 the row is the user name, two spaces and three star
                // characters, then a line break and the comment.
                lines.add(review.getUserName() + "  " + "\u2605".repeat(review.getRating()) + "\n" + review.getComment());
            }
            // A response that arrives after the fragment has lost its context is dropped instead
            // of building an adapter.
            if (getContext() != null && reviewList != null) {
                // Each response replaces the whole adapter, so a later page takes the place of
                // earlier rows rather than adding to them.
                reviewList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, lines));
            }
        }

        @Override
        public void onError(ErrorResponse error) {
            FragmentExtensionsKt.showErrors(ReviewListFragment.this, error, null);
        }
    };
}
