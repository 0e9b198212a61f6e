package com.zalberio.aflibrary;

/**
 * String resources of this library, by name.
 */
public final class AppStrings {
    /**
     * Resource ids; get the text with Context.getString().
     */
    public static final int addLibrary = R.string.addLibrary;
    public static final int libraries = R.string.libraries;
    public static final int setAsDefault = R.string.setAsDefault;
}
