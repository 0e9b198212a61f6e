/*
 * Answers whether any role in a list grants a named permission.
 */
package com.zalberio.afcommonlibrary.models;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class PermissionUtil {
    public static final PermissionUtil INSTANCE = new PermissionUtil();

    private PermissionUtil() {
    }

    /**
     * Scans every role and each of its permissions, and returns true at the first permission whose
     * name equals the argument exactly. A null list, or a role with null permissions, counts as no
     * match, so a null or empty list gives false.
     */
    public final boolean hasPermission(@Nullable List<Role> list, @NotNull String permission) {
        Intrinsics.checkNotNullParameter(permission, "permission");
        if (list != null) {
            for (Role role : list) {
                List<Permission> permissions = role.getPermissions();
                if (permissions != null) {
                    for (Permission rolePermission : permissions) {
                        if (Intrinsics.areEqual(rolePermission.getName(), permission)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
