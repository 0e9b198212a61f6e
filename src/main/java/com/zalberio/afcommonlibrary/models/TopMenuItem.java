/*
 * Describes a top menu entry that holds a fragment, a title, an optional placeholder text and an
 * optional drawable resource id, all of which can be changed through setters. There are three
 * constructors: one takes a ready fragment, one fills in defaults from a bit mask, and one builds
 * the fragment from a class through BaseApplication.
 */
package com.zalberio.afcommonlibrary.models;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.BaseApplication;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TopMenuItem {
    @NotNull
    private Fragment fragment;
    @Nullable
    private Integer drawableResId;
    @NotNull
    private String title;
    @Nullable
    private String placeholder;

    /**
     * The fragment and title are checked for null. The placeholder and drawableResId may be null.
     */
    public TopMenuItem(@NotNull Fragment fragment, @NotNull String title, @Nullable String placeholder, @Nullable Integer drawableResId) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(title, "title");
        this.fragment = fragment;
        this.title = title;
        this.placeholder = placeholder;
        this.drawableResId = drawableResId;
    }

    @Nullable
    public final Integer getDrawableResId() {
        return this.drawableResId;
    }

    @NotNull
    public final Fragment getFragment() {
        return this.fragment;
    }

    @Nullable
    public final String getPlaceholder() {
        return this.placeholder;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    public final void setDrawableResId(@Nullable Integer drawableResId) {
        this.drawableResId = drawableResId;
    }

    public final void setFragment(@NotNull Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "<set-?>");
        this.fragment = fragment;
    }

    public final void setPlaceholder(@Nullable String placeholder) {
        this.placeholder = placeholder;
    }

    public final void setTitle(@NotNull String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }

    /**
     * Bit 4 of the mask replaces the placeholder with null, and bit 8 replaces drawableResId with
     * null. Mask 12 drops both, and mask 0 keeps both of the values passed in.
     */
    public TopMenuItem(Fragment fragment, String title, String placeholder, Integer drawableResId, int mask, DefaultConstructorMarker marker) {
        this(fragment, title, (mask & 4) != 0 ? null : placeholder, (mask & 8) != 0 ? null : drawableResId);
    }

    /**
     * Creates the fragment from the class via BaseApplication.Companion.createFragment and sets
     * only the fragment and title, so the placeholder and drawableResId stay null.
     */
    public TopMenuItem(@NotNull Class<?> fragmentClass, @NotNull String title) {
        Intrinsics.checkNotNullParameter(fragmentClass, "fragmentClass");
        Intrinsics.checkNotNullParameter(title, "title");
        this.fragment = BaseApplication.Companion.createFragment(fragmentClass);
        this.title = title;
    }
}
