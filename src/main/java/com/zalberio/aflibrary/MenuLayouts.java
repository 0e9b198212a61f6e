/*
 * Each field holds the R.menu id of one menu resource for use where a menu is inflated. Names are
 * the camel case of the file names, except menu_options, which keeps its snake_case form.
 */
package com.zalberio.aflibrary;

/**
 * Menu resources of this library, by name.
 */
public final class MenuLayouts {
    public static final int libraryMenu = R.menu.library_menu;
    public static final int saveMenu = R.menu.save_menu;
    public static final int roleSelectMenu = R.menu.role_select_menu;
    public static final int commentOptions = R.menu.comment_options;
    /**
     * The name filter is the file name unchanged, since it is one word.
     */
    public static final int filter = R.menu.filter;
    public static final int postOptions = R.menu.post_options;
    public static final int userEditMenu = R.menu.user_edit_menu;
    public static final int doneMenu = R.menu.done_menu;
    public static final int publisherEditMenu = R.menu.publisher_edit_menu;
    public static final int selectMenu = R.menu.select_menu;
    public static final int locationPickerMenu = R.menu.location_picker_menu;
    public static final int menu_options = R.menu.menu_options;
}
