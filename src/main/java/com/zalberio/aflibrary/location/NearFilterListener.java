/*
 * Callback contract for a near-location filter: the implementer receives a chosen point and
 * radius, either of which may be null, and DefaultImpls lets a caller leave out trailing
 * arguments.
 */
package com.zalberio.aflibrary.location;

import com.google.android.gms.maps.model.LatLng;

import org.jetbrains.annotations.Nullable;

public interface NearFilterListener {

    void onNearFilterFragmentInteraction(@Nullable LatLng latLng, @Nullable Integer radius);

    final class DefaultImpls {
        // Each set bit of mask replaces the matching argument with its default (null).
        public static void onNearFilterFragmentInteraction(NearFilterListener nearFilterListener, LatLng latLng, Integer radius, int mask, Object obj) {
            // A non-null last argument is rejected outright, so only plain calls carrying a mask
            // are accepted.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onNearFilterFragmentInteraction");
            }
            if ((mask & 1) != 0) {
                latLng = null;
            }
            if ((mask & 2) != 0) {
                radius = null;
            }
            nearFilterListener.onNearFilterFragmentInteraction(latLng, radius);
        }
    }
}
