package com.zalberio.aflibrary;

/**
 * Integer resources of this library, by name.
 */
public final class AppIntegers {
    public static final int locationFastestUpdateInterval = R.integer.location_fastest_update_interval;
    public static final int locationUpdateInterval = R.integer.location_update_interval;
}
