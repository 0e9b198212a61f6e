package com.zalberio.aflibrary;

/**
 * Integer resources of this library, by name.
 */
public final class IntegerIds {
    public static final int logoCropSize = R.integer.logoCropSize;
    public static final int logoSize = R.integer.logoSize;
    /**
     * A resource id, not the radius; read it with getInteger().
     */
    public static final int searchRadius = R.integer.searchRadius;
}
