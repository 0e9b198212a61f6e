package com.zalberio.afcommonlibrary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalberio.afcommonlibrary.adapters.TextFieldAdapter;
import com.zalberio.afcommonlibrary.models.Itemable;
import com.zalberio.afcommonlibrary.models.Locationable;
import com.zalberio.afcommonlibrary.models.UITextField;
import com.zalberio.afcommonlibrary.extensions.FragmentArgs;

import g.w.c.DefaultConstructorMarker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Shows one Locationable as a map marker plus a list of its title and optional subtitle.
 */
public final class MapFragment extends Fragment implements OnMapReadyCallback {
    /* Class Variables */
    public static final Companion companion = new Companion(null);

    /* UI Variables */
    private MapView mapView;

    /* Internal Variables */
    private Locationable locationable;


    @Override
    public void F0(final Bundle bundle) {
        super.F0(bundle);

        final Bundle mergedArguments = FragmentArgs.INSTANCE.getMergedArguments(this);

        // Every key is scanned; if several values are Locationable, the last one seen wins.
        for(final String key : mergedArguments.keySet()) {
            final Serializable serializable = mergedArguments.getSerializable(key);

            if (serializable instanceof Locationable) {
                final Locationable mLocationable = (Locationable) serializable;
                // An instanceof match is never null, so this check never skips.
                if (mLocationable == null) continue;

                // We have place
                locationable = mLocationable;
            }
        }
    }


    @Override
    public View J0(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle bundle) {
        super.J0(inflater, viewGroup, bundle);

        return inflater.inflate(LayoutIds.fragmentMap, viewGroup, false);
    }

    @Override
    public void e1(final View view, final Bundle bundle) {
        super.e1(view, bundle);

        setupMapView(bundle, view);

        final Itemable mLocationable = locationable;

        if (mLocationable != null) {
            final ArrayList<UITextField> uiTextFields = new ArrayList();

            final String title = mLocationable.title();

            // The title row is always added, even when the title is null.
            uiTextFields.add(new UITextField(h0(StringIds.titleLabel), title, null, null, null, 28, null));
            final String subtitle = mLocationable.subtitle();

            // The subtitle row is left out when there is no subtitle.
            if (subtitle != null) {
                uiTextFields.add(new UITextField(h0(StringIds.subtitleLabel), subtitle, null, null, null, 28, null));
            }

            final RecyclerView.Adapter<TextFieldAdapter.TextFieldViewHolder> adapter = new TextFieldAdapter(G1(), uiTextFields);

            // Reads the root view again; a missing RecyclerView with that id would throw here.
            View rootView = k0();
            ((RecyclerView) (rootView == null ? null : rootView.findViewById(ViewIds.recyclerView))).setAdapter(adapter);
        }
    }

    /**
     * The MapView must receive the saved state before it is started and asked for the map.
     */
    private final void setupMapView(final Bundle bundle, final View view) {
        final View findViewById = view.findViewById(ViewIds.mapView);
        mapView = (MapView) findViewById;

        MapView mapView = this.mapView;

        mapView.b(bundle);
        MapView mMapView = this.mapView;

        mMapView.c();

        // A failure while requesting the map or initialising Maps is only printed, so the fragment
        // still shows with a blank map.
        try {
            MapView mapView2 = this.mapView;
            mapView2.a(this);
            MapsInitializer.a(G1().getApplicationContext());
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs once the map is ready; with no Locationable or no LatLng the map stays at its default
     * camera.
     */
    @Override public void l(final GoogleMap googleMap) {
        configureMap(googleMap);

        final Itemable mLocationable = locationable;
        if (mLocationable != null) {
            final LatLng latLng = mLocationable.getLatLng();

            if (latLng != null) {
                final MarkerOptions markerOptions = new MarkerOptions().J(latLng);
                markerOptions.L(mLocationable.title());

                googleMap.a(markerOptions);

                // Zoom 12 centres the camera on the marker at roughly city level.
                final CameraPosition cameraPosition = new CameraPosition.Builder().c(latLng).e(12).b();

                googleMap.c(CameraUpdateFactory.a(cameraPosition));
            }
        }

    }

    /**
     * Sets the map type and turns on UI controls and gestures before any marker is added.
     */
    private final void configureMap(final GoogleMap googleMap) {
        googleMap.k(1);

        googleMap.f().a(true);
        googleMap.f().b(true);

        googleMap.n(true);

        googleMap.i(true);
        googleMap.h(true);
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        public Companion(final DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
