package com.zalberio.aflibrary;

/**
 * Color resources of this library, by name.
 */
public final class ColorIds {
    public static final int colorPrimary = R.color.colorPrimary;
}
