package com.zalberio.aflibrary;

/**
 * Integer resources of this library, by name.
 */
public final class ImageOptions {
    /**
     * Same resources as ImageSizes.coverHeight and coverWidth.
     */
    public static final int coverHeight = R.integer.coverHeight;
    public static final int coverWidth = R.integer.coverWidth;
}
