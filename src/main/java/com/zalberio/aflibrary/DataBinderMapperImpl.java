/*
 * Data binding uses this mapper to turn an inflated layout root into its binding object.
 * getDataBinder matches the layout id and then checks the root's tag, and getLayoutId goes the
 * other way, from tag to layout id. convertBrIdToString names variable ids. Exactly two layouts
 * are known; any other layout id or tag yields null or 0. collectDependencies adds the
 * base-adapter mapper to the lookup.
 */
package com.zalberio.aflibrary;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalberio.aflibrary.bindings.LibraryDetailBindingImpl;
import com.zalberio.aflibrary.bindings.LibraryFormBindingImpl;

import java.util.Collections;
import java.util.List;

/**
 * Maps this library's data-binding layouts to their binding classes (what a Gradle build would
 * generate). A layout's root carries the tag "layout/&lt;name&gt;_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * This table is filled once in the static block, and ids that were never put in it read back
     * as null.
     */
    private static final SparseArray<String> BR_NAMES = new SparseArray<>();

    static {
        BR_NAMES.put(BindingVariables._all, "_all");
        BR_NAMES.put(BindingVariables.library, "library");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (tag == null) {
            // The tag is checked before the layout id, so a root without a tag fails for every
            // layout id, including ids this mapper does not know.
            throw new RuntimeException("view must have a tag");
        }
        if (layoutId == R.layout.fragment_library_header) {
            if ("layout/fragment_library_header_0".equals(tag)) {
                return new LibraryDetailBindingImpl(component, view);
            }
            // A known layout whose root carries another tag is refused rather than bound to a
            // mismatched class. For example, layout/library_form_layout_0 passed with
            // fragment_library_header ends up here.
            throw new IllegalArgumentException("The tag for fragment_library_header is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.library_form_layout) {
            if ("layout/library_form_layout_0".equals(tag)) {
                return new LibraryFormBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for library_form_layout is invalid. Received: " + tag);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout of this library has a merge root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/fragment_library_header_0".equals(tag)) {
            return R.layout.fragment_library_header;
        }
        if ("layout/library_form_layout_0".equals(tag)) {
            return R.layout.library_form_layout;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return BR_NAMES.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return Collections.<DataBinderMapper>singletonList(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    }
}
