package com.zalberio.aflibrary;

/**
 * Drawable resources of this library, by name.
 */
public final class DrawableIds {
    public static final int likeActive = R.drawable.like_active;
    public static final int likeInactive = R.drawable.like_inactive;
}
