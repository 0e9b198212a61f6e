/*
 * Base for fragments that run a search: subclasses supply and accept SearchableParams and reload
 * results. The current page number lives here, and only subclasses can read or change it.
 */
package com.zalberio.aflibrary.search;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.models.SearchableParams;

public abstract class SearchFragment extends Fragment {
    /**
     * Starts at 0; nothing here changes it except setPage.
     */
    private int page;

    public abstract SearchableParams getSearchParams();
    public abstract void reloadResults();
    protected final int getPage() { return page; }

    public abstract void setSearchParams(SearchableParams searchableParams);
    protected final void setPage(int page) { this.page = page; }

    public static final class Companion {
        private Companion() {

        }
    }

    static public final Companion Companion = new Companion();
}
