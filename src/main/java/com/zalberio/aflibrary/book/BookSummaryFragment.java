/*
 * Shows a book's summary in a WebView. newInstance stores the Book in the arguments under the Book
 * class name. onCreate reads it back from the bundle LibraryArgs returns for this fragment, and
 * onViewCreated passes the summary text to loadHtmlText.
 */
package com.zalberio.aflibrary.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.extensions.WebViewExtensionsKt;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.models.Book;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

public final class BookSummaryFragment extends Fragment {

    public static final CompanionObject Companion = new CompanionObject(null);

    private Book book;

    @Override
    public void onCreate(
            @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or differently typed value leaves book null instead of throwing a
        // ClassCastException.
        Serializable b = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Book.class.getName());
        book = b instanceof Book ? (Book) b : null;

    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(
                R.layout.fragment_book_summary,
                container,
                false
        );
    }

    @Override
    public void onViewCreated(
            @NotNull View view,
            @Nullable Bundle savedInstanceState
    ) {
        super.onViewCreated(view, savedInstanceState);
        // The vertical scroll bar is hidden whether or not a book is present.
        getView().findViewById(R.id.bookSummeryWebView).setVerticalScrollBarEnabled(false);
        // With no book the WebView gets no content.
        if (book != null) {
            View bookSummeryWebView = getView().findViewById(R.id.bookSummeryWebView);
            WebViewExtensionsKt.loadHtmlText(
                    (WebView) bookSummeryWebView,
                    book.getSummary()
            );
        }
    }

    public static final class CompanionObject {
        private CompanionObject() {
        }

        public CompanionObject(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @NotNull
        public final BookSummaryFragment newInstance(@Nullable Book book) {
            // Writes the key that onCreate reads, and a null book leaves the summary view blank.
            BookSummaryFragment fragment = new BookSummaryFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(Book.class.getName(), book);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
