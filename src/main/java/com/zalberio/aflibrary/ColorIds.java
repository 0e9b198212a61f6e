package com.zalberio.aflibrary;

/**
 * Color resources of this library, by name.
 */
public final class ColorIds {
    public static final int routeColor = R.color.routeColor;
    public static final int tabColor = R.color.tabColor;
}
