/*
 * Converts between an Android Location and a Maps LatLng, and tests a LatLng for null or the 0,0
 * point, through the singleton INSTANCE.
 */
package com.zalberio.afcommonlibrary.geo;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

public final class LatLngConverter {

    public static final LatLngConverter INSTANCE = new LatLngConverter();

    private LatLngConverter() {

    }

    public final LatLng toLatLng(Location location){
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(location, "location");
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public final Location toLocation(LatLng latLng){
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(latLng, "latLng");
        // GPS_PROVIDER only names the provider here; only latitude and longitude are set, and all
        // other fields keep the Location defaults.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    public final boolean isNullOrZero(LatLng latLng){
        if (latLng==null) return true;
        // Both coordinates must be exactly 0.0, so a point at 0,10 does not count as zero.
        return latLng.latitude == 0d && latLng.longitude == 0d;
    }
}
