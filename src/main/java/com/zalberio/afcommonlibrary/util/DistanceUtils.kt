package com.zalberio.afcommonlibrary.util

import com.google.android.gms.maps.model.LatLng
import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Great-circle distances between two map points (haversine formula on a spherical earth) and
 * their display text.
 */
object DistanceUtils {

    /**
     * Mean earth radius in meters; the sphere makes results differ slightly from ellipsoid
     * distances.
     */
    private const val EARTH_RADIUS_METERS = 6_371_008.8

    /**
     * The distance in meters.
     */
    @JvmStatic
    fun distanceMeters(from: LatLng, to: LatLng): Double {
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLat = lat2 - lat1
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLng / 2) * sin(dLng / 2)
        // min() guards against rounding pushing h a hair above 1 for antipodal points.
        return 2 * EARTH_RADIUS_METERS * asin(min(1.0, sqrt(h)))
    }

    /**
     * The distance in the given unit: 'K' kilometers (lower case accepted too), the one unit the app asks for.
     */
    @JvmStatic
    fun calculateDistance(from: LatLng, to: LatLng, unit: Char): Double {
        // Any other unit throws IllegalArgumentException.
        require(unit.uppercaseChar() == 'K') { "Unknown distance unit '$unit': use 'K'" }
        return distanceMeters(from, to) / 1000.0
    }

    /**
     * The distance for display: whole meters below one kilometer ("350 m"), kilometers with one
     * decimal below 10 km ("2.4 km"), whole kilometers beyond ("37 km").
     */
    @JvmStatic
    fun formatDistance(from: LatLng, to: LatLng): String {
        val meters = distanceMeters(from, to)
        val roundedMeters = meters.roundToLong()
        return when {
            // Tested on the rounded value, so 999.6 m shows as "1.0 km", not "1000 m".
            roundedMeters < 1000 -> "$roundedMeters m"
            // Below 9,950 m one decimal stays under "10.0 km"; 9,960 m goes on to show "10 km".
            meters < 9_950 -> String.format(Locale.ENGLISH, "%.1f km", meters / 1000.0)
            else -> "${(meters / 1000.0).roundToLong()} km"
        }
    }
}
