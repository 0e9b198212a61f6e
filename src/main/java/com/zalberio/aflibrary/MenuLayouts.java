package com.zalberio.aflibrary;

/**
 * Menu resources of this library, by name.
 */
public final class MenuLayouts {
    public static final int doneMenu = R.menu.done_menu;
    public static final int publisherEditMenu = R.menu.publisher_edit_menu;
    public static final int selectMenu = R.menu.select_menu;
}
