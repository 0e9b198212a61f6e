package com.zalberio.aflibrary;

/**
 * Layout resources of this library, by name.
 */
public final class AppLayouts {
    /**
     * Camel-case name for the layout file fragment_library_list.
     */
    public static final int fragmentLibraryList = R.layout.fragment_library_list;
}
