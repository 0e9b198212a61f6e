/*
 * Shows a horizontal list of suggested books, together with a link to request a book issue for the
 * library passed in the arguments. onCreate reads the library, and onViewCreated starts a
 * suggested-book search through LibraryRepository. The paging callback appends each page to a
 * shared list, rebuilds the adapter and wires taps to open the book request screen. An empty page
 * hides the fragment's whole view. When no library was supplied, nothing is loaded and the request
 * link gets no click listener.
 */
package com.zalberio.aflibrary.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingMeta;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.library.book.BookIssueDetailFragment;
import com.zalberio.aflibrary.library.book.BookRequestHostFragment;
import com.zalberio.aflibrary.library.members.LibraryRepository;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.models.LibraryBook;
import com.zalberio.aflibrary.newsfeed.adapter.LibraryBookAdapter;
import com.zalberio.aflibrary.search.models.BookSearchParams;
import com.zalberio.aflibrary.session.LibrarySession;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SuggestedBooksFromMyLibraryToReadFragment extends Fragment {
    private Library library;
    /**
     * Kotlin function object given to each adapter as its item click handler; it returns Unit
     * because it is typed as Function1<LibraryBook, Unit>.
     */
    private final Function1<LibraryBook, Unit> onBookClick = new Function1<LibraryBook, Unit>() {
        @Override
        public Unit invoke(LibraryBook libraryBook) {
            openBook(libraryBook);
            return Unit.INSTANCE;
        }

        public final void openBook(@NotNull LibraryBook libraryBook) {
            Intrinsics.checkNotNullParameter(libraryBook, "it");
            try {
                Bundle bundle = new Bundle();

                // The bundle carries both the book's own library and the book itself, each keyed
                // by its class name.
                bundle.putSerializable(Library.class.getName(), libraryBook.getLibrary());
                bundle.putSerializable(LibraryBook.class.getName(), libraryBook);

                // An exception while launching is caught and printed, so it does not propagate out
                // of the click handler.
                CommonActivity.launcher.launch(getActivity(), BookRequestHostFragment.class, bundle, 0, true);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };
    /**
     * Accumulates every page received; on each non-empty page the adapter is rebuilt over this
     * same list.
     */
    private final ArrayList<LibraryBook> books = new ArrayList<>();
    private PagingCallback<LibraryBook> listener = new PagingCallback<LibraryBook>() {
        @Override
        public void onDataPagingResponse(@Nullable List<? extends LibraryBook> list, @Nullable PagingLinks pagingLinks, @Nullable PagingMeta pagingMeta) {
            // A null list is ignored and leaves the view as it is, while an empty list hides the
            // fragment's root view.
            if (list != null) {
                try {
                    if (!list.isEmpty()) {
                        // Example: pages of 10 and then 5 books leave 15 in the list, and the new
                        // adapter shows all 15.
                        books.addAll(list);
                        LibraryBookAdapter libraryBookAdapter = new LibraryBookAdapter(getActivity(), books);
                        libraryBookAdapter.setOnItemClickListener(onBookClick);

                        View view = getView();

                        RecyclerView books_recyclerView = view.findViewById(ResourceIds.booksRecyclerView);

                        books_recyclerView.setAdapter(libraryBookAdapter);

                        view = getView();

                        books_recyclerView = view.findViewById(ResourceIds.booksRecyclerView);
                        // Horizontal, non-reversed layout, set again on every non-empty page after
                        // the adapter is replaced.
                        books_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                    } else {
                        View view = getView();

                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions while updating the views are printed and are not passed on to
                    // onError.
                    e.printStackTrace();
                }
            }


        }

        @Override
        public void onError(@Nullable ErrorResponse errorResponse) {
            // Errors from the search go to the shared fragment error display.
            FragmentExtensionsKt.showErrors(SuggestedBooksFromMyLibraryToReadFragment.this, errorResponse, null);
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = LibraryArgs.companion.getLibraryArguments(this);

        Serializable obj2 = arguments.getSerializable(Library.class.getName());

        // A missing or non-Library argument leaves library null, which turns off loading and the
        // request link in onViewCreated.
        library = (obj2 instanceof Library) ? (Library) obj2 : null;
    }

    @NotNull
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(ResourceIdGroupOne.fragment_suggested_books_from_my_library_to_read, container, false);

        return inflate;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        if (this.library != null) {


            View rootView = getView();

            TextView requestTextView = rootView == null ? null : (TextView) rootView.findViewById(ResourceIds.requestTextView);

            if (requestTextView != null) {
                requestTextView.setOnClickListener(view1 -> onReadClick(this, view1));
            }

            // A new BookSearchParams with its default values drives the search, and the progress
            // bar, if found, is handed to the repository to show during the request.
            BookSearchParams params = new BookSearchParams();

            LibraryRepository repo = new LibraryRepository(getActivity());

            View progressView = getView();

            repo.searchSuggestedBooks(params, listener, progressView == null ? null : (ProgressBar) progressView.findViewById(ResourceIds.progressBar));
        }


    }

    private static final void onReadClick(SuggestedBooksFromMyLibraryToReadFragment suggestedBooksFromMyLibraryToReadFragment, View view) {
        Intrinsics.checkNotNullParameter(suggestedBooksFromMyLibraryToReadFragment, "this$0");
        // The issue screen opens only when the session has a member; otherwise the tap does
        // nothing.
        if (LibrarySession.Companion.getMember() != null) {

            LibraryArgs.Companion libraryArgs = LibraryArgs.companion;
            Library library = suggestedBooksFromMyLibraryToReadFragment.library;

            // The listener is attached only when library is non-null, and nothing else in this
            // class changes the field, so this check passes.
            Intrinsics.checkNotNull(library);

            Bundle libraryArguments = libraryArgs.createLibraryArguments(library);

            CommonActivity.launcher.launch(suggestedBooksFromMyLibraryToReadFragment.getActivity(), BookIssueDetailFragment.class, libraryArguments, 0, true);
        }
    }
}
