/*
 * Gives the common library's layout resource ids fixed names, each field holding the same int as
 * its R.layout entry, for code that inflates these layouts.
 */
package com.zalberio.afcommonlibrary;

/**
 * Layouts of the common library.
 */
public final class LayoutIds {
    public static final int checkBoxRow = R.layout.check_box_row;
    public static final int commonActivity = R.layout.common_activity;
    /**
     * This one keeps the resource's own snake_case name.
     */
    public static final int common_item_list_row = R.layout.common_item_list_row;
    public static final int fragmentMap = R.layout.fragment_map;
    public static final int itemButton = R.layout.item_button;
    public static final int itemRow = R.layout.item_row;
    public static final int itemTextField = R.layout.item_text_field;
    public static final int multiSelectCheckBoxItem = R.layout.multi_select_check_box_item;
    public static final int sectionRow = R.layout.section_row;
}
