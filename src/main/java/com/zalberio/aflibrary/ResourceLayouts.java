/*
 * Each field holds one R.layout id. The first three use camel-case names, while the last two keep
 * their snake_case resource names.
 */
package com.zalberio.aflibrary;

/**
 * Layout resources of this library, by name.
 */
public final class ResourceLayouts {
    public static final int userRoleCheckBoxItem = R.layout.user_role_check_box_item;
    public static final int fragmentDateRange = R.layout.fragment_date_range;
    public static final int fragmentPaginator = R.layout.fragment_paginator;
    public static final int fragment_date_range_masked_edit_text = R.layout.fragment_date_range_masked_edit_text;
    public static final int fragment_date_range_type = R.layout.fragment_date_range_type;
}
