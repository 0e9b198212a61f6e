/*
 * Shows a horizontal strip of libraries suggested for joining near the user's location, or hides
 * itself when there are none. When the host activity implements NearFilterSource, onAttach
 * registers this fragment as one of its filter listeners and starts a search from the host's
 * current location. Each location change then arrives in onNearFilterFragmentInteraction, which
 * stores the point and asks LibraryRepository for suggestions. The shared paging callback refills
 * the libraries list, builds a new adapter and shows or hides the root view. Tapping a library
 * opens its detail screen, and tapping the search text opens library search.
 */
package com.zalberio.aflibrary.newsfeed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingMeta;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.aflibrary.IntegerIds;
import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.library.LibraryDetailFragment;
import com.zalberio.aflibrary.library.members.LibraryRepository;
import com.zalberio.aflibrary.location.NearFilterListener;
import com.zalberio.aflibrary.location.NearFilterSource;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.newsfeed.adapter.LibraryAdapter;
import com.zalberio.aflibrary.search.LibrarySearchFragment;
import com.zalberio.aflibrary.search.SearchSingleActivity;
import com.zalberio.aflibrary.search.models.SearchLibraryParams;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

public final class SuggestedLibrariesToJoinFeedFragment extends Fragment implements NearFilterListener {
    public static final Companion Companion = new Companion(null);

    /**
     * Set in onAttach only when the context implements NearFilterSource, and cleared in onDetach.
     */
    private NearFilterSource host;

    /**
     * The last point searched from; each adapter built after a response receives it.
     */
    private LatLng lastLocation;

    /**
     * A single list that each non-empty response clears and refills in place.
     */
    private final ArrayList<Library> libraries;

    /**
     * Click handler given to every adapter; it opens LibraryDetailFragment for the tapped library.
     */
    private final Function1<Library, Unit> libraryClickAction;

    /**
     * Receives the results of every suggestion search started by onNearFilterFragmentInteraction.
     */
    private final PagingCallback listener;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public SuggestedLibrariesToJoinFeedFragment() {
        final class LibraryClickAction extends Lambda implements Function1 {
            LibraryClickAction() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                openLibrary((Library) obj);
                return Unit.INSTANCE;
            }

            public final void openLibrary(Library it) {
                Intrinsics.checkNotNullParameter(it, "it");
                try {
                    // Launch failures are printed and swallowed, so a bad tap leaves the user on
                    // the feed.
                    CommonActivity.launcher.launch(SuggestedLibrariesToJoinFeedFragment.this.getActivity(), LibraryDetailFragment.class, LibraryArgs.companion.createLibraryArguments(it), 0, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        this.libraryClickAction = new LibraryClickAction();
        this.libraries = new ArrayList<>();
        this.listener = new PagingCallback() {
            @Override
            public void onDataPagingResponse(List list, PagingLinks pagingLinks, PagingMeta pagingMeta) {
                // A null list is ignored and the section keeps its current state. An empty list
                // falls through to the hiding branch below.
                if (list != null) {
                    SuggestedLibrariesToJoinFeedFragment suggestedLibrariesToJoinFeedFragment = SuggestedLibrariesToJoinFeedFragment.this;
                    if (!list.isEmpty()) {
                        suggestedLibrariesToJoinFeedFragment.libraries.clear();
                        suggestedLibrariesToJoinFeedFragment.libraries.addAll(list);
                        // A fresh adapter is built for each response. It carries lastLocation as
                        // it stood when the response arrived.
                        LibraryAdapter libraryAdapter = new LibraryAdapter(suggestedLibrariesToJoinFeedFragment.getActivity(), suggestedLibrariesToJoinFeedFragment.libraries, suggestedLibrariesToJoinFeedFragment.lastLocation);
                        libraryAdapter.setOnItemClickListener(suggestedLibrariesToJoinFeedFragment.libraryClickAction);
                        View adapterRoot = suggestedLibrariesToJoinFeedFragment.getView();
                        // The response can arrive when no view exists, for example after the view
                        // is destroyed. The list is still updated but nothing is drawn.
                        if (adapterRoot == null) {
                            return;
                        }
                        // 0 is VISIBLE, which undoes an earlier hide from an empty response.
                        adapterRoot.setVisibility(0);
                        ((RecyclerView) (adapterRoot == null ? null : adapterRoot.findViewById(ResourceIds.libraryList))).setAdapter(libraryAdapter);
                        View layoutRoot = suggestedLibrariesToJoinFeedFragment.getView();
                        ((RecyclerView) (layoutRoot != null ? layoutRoot.findViewById(ResourceIds.libraryList) : null)).setLayoutManager(new LinearLayoutManager(suggestedLibrariesToJoinFeedFragment.getActivity(), 0, false));
                        return;
                    }
                    // Nothing to suggest: hide the whole section.
                    View rootView = suggestedLibrariesToJoinFeedFragment.getView();
                    if (rootView != null) {
                        rootView.setVisibility(8);
                    }
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // Server errors are reported through the shared fragment error helper, with null
                // as its third argument.
                FragmentExtensionsKt.showErrors(SuggestedLibrariesToJoinFeedFragment.this, errorResponse, null);
            }
        };
    }

    private final void loadNearbyLibraries() {
        Location location;
        NearFilterSource nearFilterSource = this.host;
        // Nothing is searched without a host or without a known location. In that case the strip
        // stays as the layout draws it.
        if (nearFilterSource != null && (location = nearFilterSource.getLocation()) != null) {
            onNearFilterFragmentInteraction(new LatLng(location.getLatitude(), location.getLongitude()), Integer.valueOf(getResources().getInteger(IntegerIds.searchRadius)));
        }
    }

    private static final void onSearchClicked(SuggestedLibrariesToJoinFeedFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        SearchSingleActivity.Companion.start(this$0.getActivity(), LibrarySearchFragment.class);
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // A context that does not implement NearFilterSource is never registered and triggers no
        // search.
        if (context instanceof NearFilterSource) {
            NearFilterSource nearFilterSource = (NearFilterSource) context;
            this.host = nearFilterSource;
            if (nearFilterSource != null) {
                nearFilterSource.getFilterListeners().add(this);
            }
            // This runs before the view exists, so the search started here hands a null progress
            // bar to the repository.
            loadNearbyLibraries();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(LayoutIds.fragmentSuggestedLibraries, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
    }

    @Override
    @SuppressLint({"RestrictedApi"})
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        View progressRoot = getView();
        ((ProgressBar) (progressRoot == null ? null : progressRoot.findViewById(ResourceIds.progressBar))).setVisibility(8);
        View searchRoot = getView();
        ((TextView) (searchRoot != null ? searchRoot.findViewById(ResourceIds.searchLibrariesText) : null)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                SuggestedLibrariesToJoinFeedFragment.onSearchClicked(SuggestedLibrariesToJoinFeedFragment.this, view2);
            }
        });
    }

    @Override
    public void onNearFilterFragmentInteraction(LatLng latLng, Integer num) {
        // Stored before the request so that the adapter built on the response uses this point. A
        // null point sends null latitude and longitude.
        this.lastLocation = latLng;
        try {
            SearchLibraryParams searchLibraryParams = new SearchLibraryParams();
            searchLibraryParams.setLat(latLng == null ? null : Double.valueOf(latLng.latitude));
            searchLibraryParams.setLng(latLng == null ? null : Double.valueOf(latLng.longitude));
            // The radius always comes from IntegerIds.searchRadius; the num argument is not read.
            searchLibraryParams.setRadius(getResources().getInteger(IntegerIds.searchRadius));
            LibraryRepository libraryRepository = new LibraryRepository(getActivity());
            PagingCallback pagingCallback = this.listener;
            View progressRoot = getView();
            // getView is null when this is called from onAttach, so the repository can receive a
            // null progress bar.
            libraryRepository.searchSuggestedLibraries(searchLibraryParams, pagingCallback, (ProgressBar) (progressRoot != null ? progressRoot.findViewById(ResourceIds.progressBar) : null));
        } catch (Exception e) {
            // Exceptions are printed and swallowed. Fragment.getResources throws
            // IllegalStateException when the fragment is not attached, and that also lands here.
            e.printStackTrace();
        }
    }
}
