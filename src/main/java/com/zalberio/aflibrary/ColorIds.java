package com.zalberio.aflibrary;

/**
 * Color resources of this library, by name.
 */
public final class ColorIds {
    public static final int color = R.color.color;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int requestedText = R.color.requestedText;
    public static final int statusText = R.color.statusText;
    public static final int tabColor = R.color.tab_color;
}
