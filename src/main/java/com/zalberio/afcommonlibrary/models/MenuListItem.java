/*
 * Describes a menu entry that opens a fragment. It keeps a title, an optional url, the fragment
 * class, optional arguments and a flag for opening in a target activity. getFragment builds a new
 * fragment from the class through FragmentCreator and attaches the bundle, so each call gives a
 * fresh instance. The title and url can be changed after construction, but the class, the bundle
 * and the flag are fixed.
 */
package com.zalberio.afcommonlibrary.models;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.ui.fragments.FragmentCreator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MenuListItem implements Itemable {
    private String url;
    private String title;
    @NotNull
    private final Class<?> fragmentClass;
    @Nullable
    private final Bundle bundle;
    private final boolean isOpenInTargetActivity;

    /**
     * The title and fragmentClass must not be null and fail fast otherwise. The url and bundle may
     * be null.
     */
    public MenuListItem(@Nullable String url, @NotNull String title, @NotNull Class<?> fragmentClass, @Nullable Bundle bundle, boolean isOpenInTargetActivity) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(fragmentClass, "fragmentClass");
        this.url = url;
        this.title = title;
        this.fragmentClass = fragmentClass;
        this.bundle = bundle;
        this.isOpenInTargetActivity = isOpenInTargetActivity;
    }

    /**
     * Returns an empty string instead of null, unlike subtitle and toJson.
     */
    @NotNull
    @Override
    public String details() {
        return "";
    }

    @Nullable
    public final Bundle getBundle() {
        return this.bundle;
    }

    /**
     * Each call creates a new fragment. When the bundle is null, the fragment's arguments are left
     * unset.
     */
    @NotNull
    public final Fragment getFragment() {
        Fragment fragment = FragmentCreator.INSTANCE.createFragment(getFragmentClass());
        if (getBundle() != null) {
            fragment.setArguments(getBundle());
        }
        return fragment;
    }

    @NotNull
    public final Class<?> getFragmentClass() {
        return this.fragmentClass;
    }

    @NotNull
    public final String getTitle$AFCommonLibrary_release() {
        return this.title;
    }

    @Nullable
    public final String getUrl$AFCommonLibrary_release() {
        return this.url;
    }

    public final boolean isOpenInTargetActivity() {
        return this.isOpenInTargetActivity;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    public final void setTitle$AFCommonLibrary_release(@NotNull String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }

    public final void setUrl$AFCommonLibrary_release(@Nullable String url) {
        this.url = url;
    }

    @Nullable
    @Override
    public String subtitle() {
        return null;
    }

    @NotNull
    @Override
    public String title() {
        return this.title;
    }

    @Nullable
    @Override
    public String toJson() {
        return null;
    }

    @Nullable
    @Override
    public String url() {
        return this.url;
    }

    /**
     * Fills in defaults from a bit mask. Bit 8 replaces the bundle with null, and bit 16 sets
     * isOpenInTargetActivity to false. For example, mask 24 applies both defaults, while mask 8
     * keeps the flag that was passed in.
     */
    public MenuListItem(String url, String title, Class fragmentClass, Bundle bundle, boolean isOpenInTargetActivity, int mask, DefaultConstructorMarker marker) {
        this(url, title, fragmentClass, (mask & 8) != 0 ? null : bundle, (mask & 16) != 0 ? false : isOpenInTargetActivity);
    }
}
