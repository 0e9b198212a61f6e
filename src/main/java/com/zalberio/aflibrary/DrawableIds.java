/*
 * Each field holds the R.drawable id whose snake_case name matches the field in camel case, such
 * as addIcon for add_icon. Field and resource are linked only by the R reference. Renaming a field
 * leaves the drawable untouched, while renaming or removing the drawable breaks this class at
 * compile time.
 */
package com.zalberio.aflibrary;

/**
 * Drawable resources of this library, by name.
 */
public final class DrawableIds {
    public static final int addIcon = R.drawable.add_icon;
    public static final int buttonBackground = R.drawable.button_background;
    public static final int collapsedIcon = R.drawable.collapsed_icon;
    public static final int coverError = R.drawable.cover_error;
    public static final int coverPlaceholder = R.drawable.cover_placeholder;
    public static final int expandedIcon = R.drawable.expanded_icon;
    public static final int logoError = R.drawable.logo_error;
    public static final int logoPlaceholder = R.drawable.logo_placeholder;
    public static final int likeActive = R.drawable.like_active;
    public static final int likeInactive = R.drawable.like_inactive;
    /**
     * errorDrawable and errorImage point to different resources, as do placeholder,
     * placeholderDrawable and placeholderImage. None of them is an alias of another.
     */
    public static final int errorDrawable = R.drawable.error_drawable;
    public static final int errorImage = R.drawable.error_image;
    public static final int myLocationIcon = R.drawable.my_location_icon;
    public static final int placeholder = R.drawable.placeholder;
    public static final int placeholderDrawable = R.drawable.placeholder_drawable;
    public static final int placeholderImage = R.drawable.placeholder_image;
    public static final int selectedIcon = R.drawable.selected_icon;
    public static final int stallMarkerIcon = R.drawable.stall_marker_icon;
    public static final int avatarFemale = R.drawable.avatar_female;
    public static final int avatarMale = R.drawable.avatar_male;
    public static final int avatarPlaceholder = R.drawable.avatar_placeholder;
    public static final int markerIcon = R.drawable.marker_icon;
    public static final int sortAscIcon = R.drawable.sort_asc_icon;
    public static final int sortDescIcon = R.drawable.sort_desc_icon;
}
