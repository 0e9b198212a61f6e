/*
 * Shows the details of one Event that was passed in as a serializable argument keyed by Event's
 * class name. onCreate reads that argument, and onViewCreated fills the description text and
 * builds a list of UITextField rows shown through TextFieldAdapter. The rows are the address when
 * present, a show-on-map row that targets MapFragment, and the contact number when present.
 * Tapping a row that has a fragment class launches that fragment through CommonActivity.launcher,
 * with the same event in a bundle under the same key. When no event was passed, the inflated
 * layout is left unfilled.
 */
package com.zalberio.aflibrary.event.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.MapFragment;
import com.zalberio.afcommonlibrary.adapters.TextFieldAdapter;
import com.zalberio.afcommonlibrary.models.UITextField;
import com.zalberio.afcommonlibrary.models.UITextFieldContentType;
import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.StringIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.event.models.Event;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;

public final class EventDetailFragment extends Fragment {
    /**
     * Holds no state and only has constructors.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Set in onCreate, before any view callbacks run. It is null when the arguments carry no
     * Event.
     */
    private Event event;
    // Opens the fragment of a tapped field, passing the current event along
    private final Function1<UITextField, Unit> fieldClickListener = new Function1<UITextField, Unit>() {

        @Override // kotlin.jvm.functions.Function1
        public Unit invoke(UITextField field) {
            onFieldClicked(field);
            return Unit.INSTANCE;
        }

        public void onFieldClicked(UITextField field) {
            Intrinsics.checkNotNullParameter(field, "field");
            Class<?> fragmentClass = field.getFragmentClass();
            // Only rows with a fragment class react to taps; here only the map row has one.
            if (fragmentClass != null) {
                Bundle bundle = new Bundle();
                // Uses the same key that onCreate reads, so the launched fragment can get the
                // event back the same way. The event may be null here.
                bundle.putSerializable(Event.class.getName(), EventDetailFragment.this.event);
                CommonActivity.launcher.launch(EventDetailFragment.this.getActivity(), fragmentClass, bundle, 0, true);
            }
        }
    };

    @Override // androidx.fragment.app.Fragment
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        Event parsedEvent;
        super.onCreate(bundle);
        // The instanceof test turns a missing key or a value of another type into null instead of
        // a ClassCastException.
        Serializable serializable = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Event.class.getName());
        if (serializable instanceof Event) {
            parsedEvent = (Event) serializable;
        } else {
            parsedEvent = null;
        }
        this.event = parsedEvent;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return layoutInflater.inflate(LayoutIds.eventDetailFragment, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        Event currentEvent = this.event;
        // With no event, nothing is filled in and the list gets no adapter.
        if (currentEvent != null) {
            View rootView = getView();
            // Looked up through getView(), which by this callback returns the view built in
            // onCreateView.
            View descriptionView = rootView == null ? null : rootView.findViewById(ResourceIds.descriptionText);
            ((TextView) descriptionView).setText(currentEvent.getDescription());
            // Rows go in a fixed order: address, map, contact. The optional ones are skipped when
            // null, so the list has one to three entries. For example, an event with a contact
            // number but no address gives map, then contact.
            ArrayList<UITextField> fields = new ArrayList<>();
            String address = currentEvent.getAddress();
            if (address != null) {
                fields.add(new UITextField(getString(StringIds.addressLabel), address));
            }
            // This row has no value, content type Null and MapFragment as its target, which makes
            // it the entry that opens the map.
            fields.add(new UITextField(getString(StringIds.showOnMapLabel), null, UITextFieldContentType.Null, MapFragment.class, null));
            String contact_no = currentEvent.getContact_no();
            if (contact_no != null) {
                fields.add(new UITextField(getString(StringIds.contactLabel), contact_no));
            }
            TextFieldAdapter textFieldAdapter = new TextFieldAdapter(requireContext(), fields);
            // All rows share one listener instance, which reads the fragment's event field at tap
            // time.
            textFieldAdapter.setOnItemClick(this.fieldClickListener);
            View listRootView = getView();
            View addressListView = listRootView == null ? null : listRootView.findViewById(ResourceIds.addressList);
            RecyclerView recyclerView = (RecyclerView) addressListView;
            recyclerView.setAdapter(textFieldAdapter);
        }
    }
}
