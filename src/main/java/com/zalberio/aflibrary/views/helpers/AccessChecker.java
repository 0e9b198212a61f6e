/*
 * Shows or hides a view according to whether the current session's user roles grant a permission,
 * and returns that result.
 */
package com.zalberio.aflibrary.views.helpers;

import android.view.View;

import com.zalberio.afcommonlibrary.models.PermissionUtil;
import com.zalberio.aflibrary.session.LibrarySession;

public final class AccessChecker {
    /**
     * Bit 2 of the mask drops the view, making the call a plain permission check.
     */
    public static boolean setVisibilityByPermission$default(String permission, View view, int i, Object obj) {
        if ((i & 2) != 0) {
            view = null;
        }
        return setVisibilityByPermission(permission, view);
    }

    public static final boolean setVisibilityByPermission(String permission, View view) {
        boolean hasPermission = PermissionUtil.INSTANCE.hasPermission(LibrarySession.Companion.getUserRoles(), permission);
        if (view != null) {
            // 0 is VISIBLE and 8 is GONE, so a denied view takes no layout space.
            view.setVisibility(hasPermission ? 0 : 8);
        }
        return hasPermission;
    }
}
