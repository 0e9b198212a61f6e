package com.zalberio.aflibrary;

/**
 * Integer resources of this library, by name.
 */
public final class ImageSizes {
    public static final int cropSize = R.integer.cropSize;
    /**
     * These two repeat ImageOptions' fields and point to the same resources.
     */
    public static final int coverHeight = R.integer.coverHeight;
    public static final int coverWidth = R.integer.coverWidth;
}
