package com.zalberio.aflibrary;

/**
 * Integer resources of this library, by name.
 */
public final class IntegerIds {
    public static final int searchRadius = R.integer.searchRadius;
}
