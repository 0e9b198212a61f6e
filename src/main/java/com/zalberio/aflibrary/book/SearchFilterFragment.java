/*
 * Edits a book search filter across three tabs, authors, publishers and genres, each a child
 * fragment swapped into one container. onCreate reads the filter from the library arguments, or
 * starts an empty one. Each tab button creates its child fragment once, writes that tab's
 * selection from the filter into the shared argument bundle, hands the bundle to the child and
 * shows it through showFragment. Done copies the selections back from every child that was opened
 * and returns the filter under "SEARCH_FILTER" with an OK result.
 */
package com.zalberio.aflibrary.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.afcommonlibrary.extensions.NullChecksKt;
import com.zalberio.aflibrary.MenuLayouts;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.author.AuthorListFragment;
import com.zalberio.aflibrary.book.models.BookSearchFilter;
import com.zalberio.aflibrary.genre.BookGenresFragment;
import com.zalberio.aflibrary.publisher.PublisherListFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class SearchFilterFragment extends Fragment {


    /**
     * The bundle from the library arguments; every child receives this same bundle object as its
     * arguments, so keys written for one tab are also present when another tab is opened.
     */
    private Bundle savedState;
    private BookSearchFilter filter;
    /**
     * The child last put into the filter container, compared against in showFragment to skip
     * replacing a tab that is already shown.
     */
    private Fragment currentFragment;
    private AuthorListFragment authorFragment;
    private BookGenresFragment genreFragment;
    private PublisherListFragment publisherFragment;


    /**
     * The author child is created on the first click and reused afterwards, so the choices made in
     * it outlast switching between tabs.
     */
    private static final void onAuthorsClick(SearchFilterFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        NullChecksKt.runIfNull(fragment.authorFragment, () -> {
            fragment.authorFragment = new AuthorListFragment();
            return Unit.INSTANCE;
        });
        Bundle args = fragment.savedState;
        if (args != null) {
            BookSearchFilter filter = fragment.filter;
            // The value written is the filter's stored selection, which only changes when Done is
            // pressed, so it is the selection that came in with the arguments.
            args.putSerializable("SELECTED_AUTHORS", filter == null ? null : filter.getSelectedAuthors());
        }
        Fragment authors = fragment.authorFragment;
        if (authors != null) {
            authors.setArguments(fragment.savedState);
        }
        fragment.showFragment(fragment.authorFragment);
    }

    /**
     * Same steps as onAuthorsClick, for the publisher child under the "SELECTED_PUBLISHERS" key.
     */
    private static final void onPublishersClick(SearchFilterFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        NullChecksKt.runIfNull(fragment.publisherFragment, () -> {
            fragment.publisherFragment = new PublisherListFragment();
            return Unit.INSTANCE;
        });
        Bundle args = fragment.savedState;
        if (args != null) {
            BookSearchFilter filter = fragment.filter;
            args.putSerializable("SELECTED_PUBLISHERS", filter == null ? null : filter.getSelectedPublishers());
        }
        Fragment publishers = fragment.publisherFragment;
        if (publishers != null) {
            publishers.setArguments(fragment.savedState);
        }
        fragment.showFragment(fragment.publisherFragment);
    }

    /**
     * Same steps as onAuthorsClick, for the genre child under the "SELECTED_GENRES" key.
     */
    private static final void onGenresClick(SearchFilterFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        NullChecksKt.runIfNull(fragment.genreFragment, () -> {
            fragment.genreFragment = new BookGenresFragment();
            return Unit.INSTANCE;
        });
        Bundle args = fragment.savedState;
        if (args != null) {
            BookSearchFilter filter = fragment.filter;
            args.putSerializable("SELECTED_GENRES", filter == null ? null : filter.getSelectedGenres());
        }
        Fragment genres = fragment.genreFragment;
        if (genres != null) {
            genres.setArguments(fragment.savedState);
        }
        fragment.showFragment(fragment.genreFragment);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);


        savedState = LibraryArgs.companion.getLibraryArguments(this);
        // With no argument bundle savedState stays null, the filter starts empty, and the tab
        // handlers skip writing selections and give the children null arguments.
        Serializable serializable = savedState == null ? null : savedState.getSerializable("SEARCH_FILTER");
        filter = serializable instanceof BookSearchFilter ? (BookSearchFilter)serializable : null;
        // filter is only assigned in this method, so from here on it is never null and the later
        // null checks on it always pass.
        NullChecksKt.runIfNull(filter, () -> {
            filter = new BookSearchFilter();
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        inflater.inflate(MenuLayouts.doneMenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(ResourceIdGroupOne.searchFilterLayout, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == ResourceIds.actionDone) {
            Activity activity = getActivity();
            if (activity != null) {
                Intent data = new Intent();
                if (filter != null){
                    // A tab that was never opened has no fragment, so its selection in the filter
                    // stays what came in with the arguments.
                    filter.setSelectedAuthors(authorFragment == null ? filter.getSelectedAuthors() : authorFragment.getSelectedAuthors());
                    filter.setSelectedGenres(genreFragment == null ? filter.getSelectedGenres() : genreFragment.getSelectedGenres());
                    filter.setSelectedPublishers(publisherFragment == null ? filter.getSelectedPublishers() : publisherFragment.getPublishers());
                }
                data.putExtra("SEARCH_FILTER", filter);
                // -1 equals Activity.RESULT_OK; the returned filter is the same object that was
                // read in onCreate, updated in place with the tab selections.
                activity.setResult(-1, data);
                activity.finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ((Button)(getView() == null ? null : getView().findViewById(ResourceIds.authorsButton))).setOnClickListener((view1) -> onAuthorsClick(this, view1));
        ((Button)(getView() == null ? null : getView().findViewById(ResourceIds.publishersButton))).setOnClickListener((view2) -> onPublishersClick(this, view2));
        ((Button)(getView() == null ? null : getView().findViewById(ResourceIds.genresButton))).setOnClickListener((view3) -> onGenresClick(this, view3));
        // On first display no tab is shown yet, so a simulated click on the authors button opens
        // that tab and runs its setup; once currentFragment is set, a recreated view does not
        // click again.
        if (currentFragment == null) {
            ((Button)(getView() == null ? null : getView().findViewById(ResourceIds.authorsButton))).performClick();
        }
    }


    /**
     * A null fragment is ignored and the fragment already shown is not replaced again, so tapping
     * the active tab does nothing; otherwise the fragment returned by replaceFragment becomes the
     * current one.
     */
    private final void showFragment(Fragment fragment) {
        if (fragment != null) {
            if (!Intrinsics.areEqual(this.currentFragment, fragment)) {
                this.currentFragment = FragmentExtensionsKt.replaceFragment(this, fragment, ResourceIds.filterContainer);
            }
        }
    }
}
