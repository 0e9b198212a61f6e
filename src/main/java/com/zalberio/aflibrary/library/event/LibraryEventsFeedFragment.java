/*
 * Shows a library's events as a horizontal strip. onCreate reads the Library from the fragment
 * arguments, and onViewCreated wires the title click and calls loadEvents. loadEvents asks
 * EventRepository for that library's events and hands it the shared eventsCallback. The callback
 * rebuilds the adapter over the shared events list, filling it with the returned page or with a
 * single "No Event" placeholder. Tapping an event opens its detail screen, and tapping the title
 * opens LibraryEventsListFragment for the same library.
 */
package com.zalberio.aflibrary.library.event;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.zalberio.afcommonlibrary.constants.permissions.RequestCodes;
import com.zalberio.afcommonlibrary.models.SearchableParams;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.afcommonlibrary.geo.LocationTracker;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.event.models.Event;
import com.zalberio.aflibrary.event.models.EventSearchParams;
import com.zalberio.aflibrary.event.fragments.EventDetailFragment2;
import com.zalberio.aflibrary.library.members.EventRepository;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.event.adapters.EventAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class LibraryEventsFeedFragment extends Fragment {
    private Location location;
    /**
     * Backing list for the adapter; the callback clears and refills this same instance on each
     * response and then notifies the adapter.
     */
    private ArrayList<Event> events = new ArrayList<>();
    private PagingLinks pagingLinks;
    private Library library;
    private EventRepository eventRepository;
    /**
     * Puts the tapped event under the Event class name key and launches the detail screen; any
     * exception from the launch is printed so the click handler returns normally.
     */
    private final Function1<Event, Unit> onEventClick = new Function1<Event, Unit>() {
        @Override
        public Unit invoke(Event event) {
            try {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Event.class.getName(), event);
                CommonActivity.launcher.launch(getActivity(), EventDetailFragment2.class, bundle, 0, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Unit.INSTANCE;
        }
    };
    private final PagingCallback<Event> eventsCallback = new PagingCallback() {
        @Override
        public void onDataPagingResponse(List list, PagingLinks pagingLinks, PagingMeta pagingMeta) {
            // Responses are ignored when the list is null or the view is already gone, since the
            // RecyclerView lookup below needs a live view.
            if (list != null && getView() != null) {
                // A fresh adapter is set on every response, before the events list is refilled;
                // notifyDataSetChanged below runs after the refill.
                EventAdapter eventAdapter = new EventAdapter(getActivity(), getEvents(), null);
                ((RecyclerView) getView().findViewById(R.id.rv_events)).setAdapter(eventAdapter);
                ((RecyclerView) getView().findViewById(R.id.rv_events)).setLayoutManager(new LinearLayoutManager(getActivity(), 0, false));
                if (!list.isEmpty()) {
                    getEvents().clear();
                    getEvents().addAll(list);
                    // The click listener is attached only in this branch; the placeholder branch
                    // leaves it unset.
                    eventAdapter.setOnItemClickListener(onEventClick);
                } else {
                    getEvents().clear();
                    // An empty page becomes one unnamed-except-for-title Event, so the strip shows
                    // a single "No Event" item instead of nothing.
                    Event event = new Event();
                    event.setName("No Event");
                    getEvents().add(event);
                }
                eventAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(ErrorResponse errorResponse) {
            // Errors are shown through the shared showErrors extension, with this fragment as the
            // host.
            FragmentExtensionsKt.showErrors(LibraryEventsFeedFragment.this, errorResponse, null);
        }
    };
    private SearchableParams searchParams;


    /**
     * Called only from onRequestPermissionsResult after the grant checks there. When the tracker
     * cannot get a location it shows the settings alert and leaves the location field unchanged.
     */
    @SuppressLint("MissingPermission")
    private final void requestLocation() {
        LocationTracker locationTracker = new LocationTracker(getContext());
        if (!locationTracker.getCanGetLocation()) {
            locationTracker.showSettingsAlert();
        } else {
            this.location = locationTracker.getLocation();
        }
    }

    /**
     * Handler for the title click; the view argument is not used. It does nothing when no Library
     * was read in onCreate, and otherwise passes the library through LibraryArgs to the full list
     * screen.
     */
    private static final void openLibrary(LibraryEventsFeedFragment libraryEventsFeedFragment, View view) {
        Library library;
        if (libraryEventsFeedFragment.library != null && (library = libraryEventsFeedFragment.library) != null) {
            Bundle bundleB = LibraryArgs.companion.createLibraryArguments(library);
            CommonActivity.launcher.launch(libraryEventsFeedFragment.getActivity(), LibraryEventsListFragment.class, bundleB, 0, true);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        this.eventRepository = new EventRepository(getActivity());
        // A missing or non-Library value leaves library null, which turns loadEvents and
        // openLibrary into no-ops.
        Serializable serializable = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Library.class.getName());
        this.library = serializable instanceof Library ? (Library) serializable : null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_library_events_feed_item, viewGroup, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returning false lets menu selections fall through to other handlers.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only on the location request code, when both arrays are non-empty and the first
        // entry is coarse location granted (0 is PERMISSION_GRANTED).
        if (requestCode == RequestCodes.getLocationRequestCode() && permissions.length > 0 && grantResults.length > 0
                && "android.permission.ACCESS_COARSE_LOCATION".equals(permissions[0]) && grantResults[0] == 0) {
            requestLocation();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((TextView) getView().findViewById(R.id.tvTitleEvents)).setOnClickListener(clicked -> openLibrary(this, clicked));
        // Loading starts here, after the view exists, so the progress bar can be found and the
        // callback's getView check can pass.
        loadEvents(this.searchParams);
    }

    public final ArrayList<Event> getEvents() {
        return this.events;
    }

    /**
     * Expects an EventSearchParams, because of the cast below; the constructor supplies one as
     * searchParams.
     */
    public final void loadEvents(SearchableParams searchableParams) {
        Library library = this.library;
        if (library == null) {
            return;
        }
        EventSearchParams eventSearchParams = (EventSearchParams) searchableParams;
        // The library id is written into the params and is also passed separately to getEvents.
        eventSearchParams.setLibrary_id(library.getId());
        EventRepository repository = new EventRepository(getActivity());
        String id = library.getId();
        PagingLinks pagingLinks = this.pagingLinks;
        PagingCallback<Event> pagingCallback = this.eventsCallback;
        View view = getView();
        // No progress bar is passed when the view is not yet created.
        repository.getEvents(id, eventSearchParams, pagingLinks, pagingCallback, view == null ? null : (ProgressBar) view.findViewById(R.id.event_progress_bar));
    }

    public LibraryEventsFeedFragment() {
        this.searchParams = new EventSearchParams();
    }
}
