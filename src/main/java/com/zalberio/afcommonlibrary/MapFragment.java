/*
 * Shows one Locationable on a Google map with a marker, and lists its title and optional subtitle
 * in a RecyclerView. onCreate finds the place in the fragment's merged arguments. onViewCreated
 * then starts the MapView and fills the list, and the map's asynchronous onMapReady callback adds
 * the marker and moves the camera. The locationable and mapView fields are shared across these
 * callbacks, so the place must be found in onCreate before the view and map callbacks read it. The
 * resume, pause and destroy-view callbacks forward to the MapView once it has been bound.
 */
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

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;
import java.util.ArrayList;

public final class MapFragment extends Fragment implements OnMapReadyCallback {
    /* Class Variables */
    public static final Companion companion = new Companion(null);

    /* UI Variables */
    private MapView mapView;

    /* Internal Variables */
    private Locationable locationable;


    /**
     * When no argument holds a Locationable, locationable stays null, and both the list and the
     * marker are then left empty.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        final Bundle mergedArguments = FragmentArgs.INSTANCE.getMergedArguments(this);

        // Every key is checked; if several values are Locationable, the one the loop reaches last
        // is kept.
        for(final String key : mergedArguments.keySet()) {
            final Serializable serializable = mergedArguments.getSerializable(key);

            if (serializable instanceof Locationable) {
                final Locationable mLocationable = (Locationable) serializable;
                if (mLocationable == null) continue;

                // We have place
                locationable = mLocationable;
            }
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle bundle) {
        super.onCreateView(inflater, viewGroup, bundle);

        // The layout is inflated without attaching it to the container; the fragment framework
        // attaches the returned view.
        return inflater.inflate(LayoutIds.fragmentMap, viewGroup, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);

        setupMapView(bundle, view);

        // Title and subtitle are read through the Itemable type, to which a Locationable is
        // assignable.
        final Itemable mLocationable = locationable;

        if (mLocationable != null) {
            // The title row is always added and the subtitle row only when it is non-null, so the
            // list has one or two rows.
            final ArrayList<UITextField> uiTextFields = new ArrayList();

            final String title = mLocationable.title();

            uiTextFields.add(new UITextField(getString(StringIds.titleLabel), title));
            final String subtitle = mLocationable.subtitle();

            if (subtitle != null) {
                uiTextFields.add(new UITextField(getString(StringIds.subtitleLabel), subtitle));
            }

            final RecyclerView.Adapter<TextFieldAdapter.TextFieldViewHolder> adapter = new TextFieldAdapter(requireActivity(), uiTextFields);

            View rootView = getView();
            ((RecyclerView) (rootView == null ? null : rootView.findViewById(ViewIds.recyclerView))).setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView is null until onViewCreated binds it, so each lifecycle forward is skipped
        // before the view exists.
        if (mapView != null) mapView.onResume();
    }

    @Override
    public void onPause() {
        // Forwarded before super.onPause, the reverse of onResume, which forwards after super.
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed together with the fragment's view; a later view binds a new one
        // in setupMapView.
        if (mapView != null) mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Binds the MapView from the inflated view, hands it the saved state, resumes it, then
     * requests the map. The saved state has to reach MapView.onCreate before any other MapView
     * call. An exception from the map request or from initialization is printed and not rethrown.
     */
    private final void setupMapView(final Bundle bundle, final View view) {
        final View findViewById = view.findViewById(ViewIds.mapView);
        mapView = (MapView) findViewById;

        MapView mapView = this.mapView;

        mapView.onCreate(bundle);
        MapView mMapView = this.mapView;

        mMapView.onResume();

        try {
            MapView mapView2 = this.mapView;
            // Registers this fragment, so onMapReady runs later, once the map has loaded.
            mapView2.getMapAsync(this);
            MapsInitializer.initialize(requireActivity().getApplicationContext());
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Applies the map settings first. When a place with a non-null LatLng exists, it adds a marker
     * titled with the place's title and animates the camera there at zoom level 12. Otherwise the
     * map keeps its default camera.
     */
    @Override public void onMapReady(final GoogleMap googleMap) {
        configureMap(googleMap);

        final Locationable mLocationable = locationable;
        if (mLocationable != null) {
            final LatLng latLng = mLocationable.getLatLng();

            if (latLng != null) {
                final MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                markerOptions.title(mLocationable.title());

                googleMap.addMarker(markerOptions);

                final CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(12).build();

                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }

    }

    private final void configureMap(final GoogleMap googleMap) {
        googleMap.setMapType(1);

        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setAllGesturesEnabled(true);

        googleMap.setTrafficEnabled(true);

        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
    }

    /**
     * Has no members; the public constructor ignores its marker argument and delegates to the
     * private one, which is how the static companion field is created.
     */
    public static final class Companion {
        private Companion() {
            super();
        }

        public Companion(final DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
