package com.zalberio.aflibrary;

/**
 * Drawable resources of this library, by name.
 */
public final class DrawableIds {
    public static final int avatarFemale = R.drawable.avatar_female;
    public static final int avatarMale = R.drawable.avatar_male;
    public static final int avatarPlaceholder = R.drawable.avatar_placeholder;
    public static final int markerIcon = R.drawable.marker_icon;
}
