package com.zalberio.aflibrary;

/**
 * Integer resources of this library, by name.
 */
public final class ImageSizes {
    public static final int cropSize = R.integer.cropSize;
}
