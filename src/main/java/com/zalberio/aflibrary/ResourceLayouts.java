package com.zalberio.aflibrary;

/**
 * Layout resources of this library, by name.
 */
public final class ResourceLayouts {
    public static final int userRoleCheckBoxItem = R.layout.user_role_check_box_item;
}
