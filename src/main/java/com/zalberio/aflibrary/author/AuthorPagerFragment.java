/*
 * Shows an author header with photo, name and life dates above a ViewPager of tabs; the only tab
 * built here is an AuthorBioFragment. onCreate reads the Author argument the same way
 * AuthorBioFragment does. onViewCreated rebuilds the tab list, wraps it in a TabPagerAdapter on
 * the child fragment manager, attaches that adapter to the pager and fills the header only when an
 * author is present. viewPager and pagerAdapter are first set in onViewCreated, and their getters
 * throw if they are called earlier.
 */
package com.zalberio.aflibrary.author;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.afcommonlibrary.extensions.ImageViewExtensionsKt;
import com.zalberio.afcommonlibrary.adapters.TabPagerAdapter;
import com.zalberio.afcommonlibrary.models.TopMenuItem;
import com.zalberio.aflibrary.DrawableIds;
import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.StringIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.models.Author;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;

public final class AuthorPagerFragment extends Fragment {
    private Author author;
    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    /**
     * One list instance is kept for the fragment's life and handed to the adapter, so the adapter
     * sees whatever it holds.
     */
    private final ArrayList<TopMenuItem> menuItems = new ArrayList<>();
    /**
     * Sends an error response to the fragment's error display, and shows a successful string
     * result as a toast.
     */
    private DataCallback<String> responseListener = new DataCallback<String>() {
        @Override
        public void onError(ErrorResponse error) {
            FragmentExtensionsKt.showErrors(AuthorPagerFragment.this, error, null);
        }

        @Override
        public void onDataResponse(String entity, String message) {
            // Throws if the response carries a null string, so the toast is never shown with null.
            Intrinsics.checkNotNull(entity);
            FragmentExtensionsKt.showToast(AuthorPagerFragment.this, entity, true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = LibraryArgs.companion.getLibraryArguments(this);
        String key = Author.class.getName();
        Serializable authorSerializable = args.getSerializable(key);
        this.author = (authorSerializable instanceof Author ? (Author) authorSerializable : null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(LayoutIds.fragment_author_pager, container, false);
    }

    /**
     * Throws instead of returning null when the adapter is unset, so call it only after
     * onViewCreated.
     */
    public final TabPagerAdapter getPagerAdapter() {
        TabPagerAdapter adapter = this.pagerAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDemoCollectionPagerAdapter");
        }

        return adapter;
    }

    public final void setPagerAdapter(TabPagerAdapter adapter) {
        Intrinsics.checkNotNullParameter(adapter, "<set-?>");
        this.pagerAdapter = adapter;
    }

    /**
     * Like getPagerAdapter, this throws until onViewCreated has assigned the pager.
     */
    public final ViewPager getViewPager() {
        ViewPager pager = this.viewPager;
        if (pager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
        }

        return pager;
    }

    public final void setViewPager(ViewPager pager) {
        Intrinsics.checkNotNullParameter(pager, "<set-?>");
        this.viewPager = pager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // menuItems is a field and onViewCreated runs again, for example after the view is
        // recreated from the back stack, so it is cleared before the bio tab is added.
        this.menuItems.clear();
        // The tab title comes from a string resource; the last two TopMenuItem arguments are left
        // null.
        this.menuItems.add(new TopMenuItem(new AuthorBioFragment(), this.getString(StringIds.author_bio), null, null));

        // The adapter uses the child fragment manager, so its pages belong to this fragment.
        FragmentManager fm = this.getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fm, "childFragmentManager");
        this.setPagerAdapter(new TabPagerAdapter(fm, this.menuItems));

        View pagerView = view.findViewById(ResourceIds.pager);
        // Throws if the inflated layout has no view with the pager id, before any cast or adapter
        // work.
        Intrinsics.checkNotNullExpressionValue(pagerView, "view.findViewById(R.id.pager)");
        this.setViewPager((ViewPager) pagerView);
        // The adapter is attached only after the tab list is filled, so the pager starts with the
        // bio tab.
        this.getViewPager().setAdapter(this.getPagerAdapter());
        Author author = this.author;

        if (author != null) {
            // getView returns the view passed in here, because super.onViewCreated has already
            // run.
            View rootView = this.getView();
            ImageView authorImageView = (ImageView) (rootView == null ? null : rootView.findViewById(ResourceIds.authorImageView));
            Intrinsics.checkNotNullExpressionValue(authorImageView, "authorImageView");
            // The photo URL is loaded with the placeholder and error drawables, plus false and
            // null for the last two options.
            ImageViewExtensionsKt.loadImage(authorImageView, author.getPhoto_url(), DrawableIds.placeholder, DrawableIds.errorImage, false, null);

            rootView = this.getView();
            ((TextView) (rootView == null ? null : rootView.findViewById(ResourceIds.authorNameTextView))).setText((CharSequence) author.getName());

            // The dates line is shown only when both the date of birth and the date of death are
            // known.
            if (author.getDob() != null && author.getDod() != null) {
                // For example, a dob of "1900" and a dod of "1950" display as "1900 ~ 1950".
                rootView = this.getView();
                ((TextView) (rootView == null ? null : rootView.findViewById(ResourceIds.authorDatesTextView))).setText((CharSequence) (author.getDob() + " ~ " + author.getDod()));
            } else {
                // GONE removes the dates line from layout, so it takes no space when either date
                // is missing.
                rootView = this.getView();
                ((TextView) (rootView == null ? null : rootView.findViewById(ResourceIds.authorDatesTextView))).setVisibility(View.GONE);
            }

        }

    }
}
