package com.zalberio.aflibrary.book.review;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.book.remote.BookBaseService;
import com.zalberio.aflibrary.models.Book;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Full list of reviews for the book passed in the arguments.
 */
public final class ReviewListFragment extends Fragment {
    private Book book;
    private ListView reviewList;

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // S1 is called with true before the arguments are read.
        setHasOptionsMenu(true);
        // Unlike the summary fragments, this one accepts null arguments and leaves book null.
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
        // Kept as a field so it can be reached after onCreateView; it is null if the layout lacks
        // the view.
        this.reviewList = (ListView) inflate.findViewById(ResourceIds.reviewListView);
        // The service is created with getActivity() but not kept, so nothing here holds on to it.
        new BookBaseService(getActivity());
        return inflate;
    }
}
