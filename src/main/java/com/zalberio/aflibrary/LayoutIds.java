package com.zalberio.aflibrary;

/**
 * Layout resources of this library, by name.
 */
public final class LayoutIds {
    public static final int fragment_library_member = R.layout.fragment_library_member;
    public static final int fragment_library_member_tabs = R.layout.fragment_library_member_tabs;
    public static final int fragment_library_members = R.layout.fragment_library_members;
    public static final int libraryFragment = R.layout.library_fragment;
    public static final int roleSelectFragment = R.layout.role_select_fragment;
}
