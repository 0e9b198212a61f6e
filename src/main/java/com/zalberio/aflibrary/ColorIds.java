package com.zalberio.aflibrary;

/**
 * Color resources of this library, by name.
 */
public final class ColorIds {
    public static final int strengthMedium = R.color.strengthMedium;
    public static final int strengthStrong = R.color.strengthStrong;
    public static final int strengthWeak = R.color.strengthWeak;
    public static final int titleColor = R.color.titleColor;
}
