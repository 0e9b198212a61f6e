package com.zalberio.aflibrary;

/**
 * String resources of this library, by name.
 */
public final class AppStrings {
    public static final int libraries = R.string.libraries;
}
