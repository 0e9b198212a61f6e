package com.zalberio.aflibrary;

/**
 * Menu resources of this library, by name.
 */
public final class MenuLayouts {
    public static final int locationPickerMenu = R.menu.location_picker_menu;
}
