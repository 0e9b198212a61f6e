package com.zalberio.aflibrary;

/**
 * Menu resources of this library, by name.
 */
public final class MenuLayouts {
    public static final int menu_options = R.menu.menu_options;
}
