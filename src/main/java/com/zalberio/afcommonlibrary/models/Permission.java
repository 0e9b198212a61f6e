/*
 * Holds one permission as three required strings: an id, a machine name and a display name. Each
 * is checked for null and then fixed. The class is Serializable, and PermissionUtil compares only
 * the name when it checks access.
 */
package com.zalberio.afcommonlibrary.models;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;

public final class Permission implements Serializable {
    @NotNull
    private final String display_name;
    @NotNull
    private final String id;
    @NotNull
    private final String name;

    public Permission(@NotNull String id, @NotNull String name, @NotNull String display_name) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(display_name, "display_name");
        this.id = id;
        this.name = name;
        this.display_name = display_name;
    }

    @NotNull
    public final String getDisplay_name() {
        return this.display_name;
    }

    @NotNull
    public final String getId() {
        return this.id;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }
}
