/*
 * Draws route lines on a GoogleMap given at construction, adding one separate Polyline for each
 * pair of consecutive points.
 */
package com.zalberio.afcommonlibrary.geo;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class PolylineDrawer {

    public static final Companion Companion = new Companion(null);
    private final GoogleMap googleMap;

    public PolylineDrawer(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    public final Polyline addPolyline(LatLng src, LatLng dest, int width, int color) {
        GoogleMap map = this.googleMap;
        // Throws if the map is null; drawPolylines checks for that before it calls here.
        Intrinsics.checkNotNull(map);
        Polyline polyline = map.addPolyline(new PolylineOptions().add(src, dest).width(width).color(color));
        Intrinsics.checkNotNullExpressionValue(polyline, "mGoogleMap!!.addPolyline\u2026           .color(color))");
        return polyline;
    }

    public final void drawPolylines(List<LatLng> list, int width, int color) {
        Intrinsics.checkNotNullParameter(list, "latLngs");
        try {
            if (this.googleMap == null) {
                return;
            }
            int i = 0;
            // For three points size is 2: i=0 adds segment 0 to 1, i=1 adds 1 to 2, and at i=2 the
            // next index 3 is out of range and 3 > 2 ends the loop. So n points give n-1 segments,
            // and an empty or one-point list adds none.
            int size = list.size() - 1;
            if (size >= 0) {
                while (true) {
                    int i2 = i + 1;
                    if (i2 < list.size()) {
                        addPolyline(list.get(i), list.get(i2), width, color);
                    }
                    if (i2 > size) {
                        return;
                    }
                    i = i2;
                }
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, and segments already added stay on the map.
            e.printStackTrace();
        }
    }

    /**
     * Has no members; it serves only as the Companion instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
