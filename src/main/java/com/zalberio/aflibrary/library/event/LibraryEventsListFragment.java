/*
 * Shows every event of one library in a vertical list. onCreate takes the Library from the
 * fragment arguments, falling back to the hosting activity's intent extras. onActivityCreated
 * builds an EventSearchParams with the library id and runs LibraryRepository.searchEvents with
 * eventsCallback. The callback replaces the events list and installs a new clickable adapter, and
 * tapping an event opens its detail screen with the event in the bundle.
 */
package com.zalberio.aflibrary.library.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingMeta;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.event.models.Event;
import com.zalberio.aflibrary.event.models.EventSearchParams;
import com.zalberio.aflibrary.event.fragments.EventDetailFragment2;
import com.zalberio.aflibrary.event.adapters.EventAdapter;
import com.zalberio.aflibrary.library.members.LibraryRepository;
import com.zalberio.aflibrary.models.Library;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class LibraryEventsListFragment extends Fragment {
    /**
     * Single shared instance; the Companion type declares no members of its own.
     */
    public static final Companion Companion = new Companion(null);
    private PagingLinks pagingLinks;
    private ArrayList<Event> events = new ArrayList<>();
    /**
     * Same behaviour as the feed's handler: the event goes under the Event class name key, and
     * launch exceptions are only printed.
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
            // The response is dropped if the list is null or the view has been destroyed.
            if (list != null && getView() != null) {
                // Clear then addAll replaces the shown events with the latest page rather than
                // appending. An empty page simply leaves the list empty, with no placeholder.
                getEvents().clear();
                getEvents().addAll(list);
                EventAdapter eventAdapter = new EventAdapter(getActivity(), getEvents(), null);
                eventAdapter.setOnItemClickListener(onEventClick);
                ((RecyclerView) getView().findViewById(R.id.rv_events)).setAdapter(eventAdapter);
                ((RecyclerView) getView().findViewById(R.id.rv_events)).setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
            }
        }

        @Override
        public void onError(ErrorResponse errorResponse) {
            FragmentExtensionsKt.showErrors(LibraryEventsListFragment.this, errorResponse, null);
        }
    };
    private Library library;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arguments win when present; the intent extras are consulted only when getArguments
        // returns null.
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Fall back to the hosting activity's intent extras
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = activity.getIntent();
                arguments = intent == null ? null : intent.getExtras();
            }
        }
        // The lookup key is the Library class's fully qualified name. A missing bundle or a
        // non-Library value yields a null library.
        Serializable serializable = (arguments == null ? null : arguments.getSerializable(Library.class.getName()));
        this.library = serializable instanceof Library ? (Library) serializable : null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_library_events_list_item, viewGroup, false);
    }

    public final ArrayList<Event> getEvents() {
        return this.events;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        EventSearchParams eventSearchParams = new EventSearchParams();
        Library library = this.library;
        // Without a library the search still runs, just without a library_id filter.
        if (library != null) {
            eventSearchParams.setLibrary_id(library.getId());
        }
        // A new repository is created per call, and no progress bar is passed.
        new LibraryRepository(getActivity()).searchEvents(eventSearchParams, this.pagingLinks, this.eventsCallback, null);
    }

    /**
     * Holds no state; its public constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
