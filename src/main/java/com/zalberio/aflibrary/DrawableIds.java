package com.zalberio.aflibrary;

/**
 * Drawable resources of this library, by name.
 */
public final class DrawableIds {
    public static final int coverPlaceholder = R.drawable.cover_placeholder;
    public static final int errorImage = R.drawable.error_image;
    public static final int placeholder = R.drawable.placeholder;
    public static final int sortAscIcon = R.drawable.sort_asc_icon;
    public static final int sortDescIcon = R.drawable.sort_desc_icon;
}
