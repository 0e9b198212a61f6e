package com.zalberio.aflibrary;

/**
 * Integer resources of this library, by name.
 */
public final class AppIntegers {
    /**
     * Resource ids, not intervals; read values with Resources.getInteger().
     */
    public static final int locationFastestUpdateInterval = R.integer.locationFastestUpdateInterval;
    public static final int locationUpdateInterval = R.integer.locationUpdateInterval;
}
