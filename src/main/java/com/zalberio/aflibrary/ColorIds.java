/*
 * Each field holds one R.color id, so other code can reach colours by these names. Turning an id
 * into an actual colour value is left to the caller, which needs a Context.
 */
package com.zalberio.aflibrary;

/**
 * Color resources of this library, by name.
 */
public final class ColorIds {
    public static final int color = R.color.color;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int requestedText = R.color.requestedText;
    public static final int statusText = R.color.statusText;
    /**
     * The field is camel case while the resource is tab_color. The two are linked only by this R
     * reference, so the field can be renamed without touching the resource.
     */
    public static final int tabColor = R.color.tab_color;
    public static final int defaultText = R.color.defaultText;
    public static final int expiredMessageColor = R.color.expiredMessageColor;
    public static final int likedText = R.color.likedText;
    public static final int passwordStrengthColor = R.color.passwordStrengthColor;
    public static final int rejectedMessageColor = R.color.rejectedMessageColor;
    public static final int routeColor = R.color.routeColor;
    public static final int strengthMedium = R.color.strengthMedium;
    public static final int strengthStrong = R.color.strengthStrong;
    public static final int strengthWeak = R.color.strengthWeak;
    public static final int titleColor = R.color.titleColor;
}
