package com.zalberio.aflibrary;

/**
 * Dimen resources of this library, by name.
 */
public final class DimenIds {
    /**
     * A resource id; read the size with Resources.getDimensionPixelSize().
     */
    public static final int eventLogoSize = R.dimen.eventLogoSize;
}
