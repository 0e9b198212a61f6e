/*
 * Binds the library detail layout, keeping a Library's name and address in two-way sync with two
 * text views. setLibrary sets bit 0x1 and invalidateAll sets bit 0x2, and each then requests a
 * rebind. executeBindings takes and clears the flags under the lock. It writes name and address
 * into the views when either bit is set, and attaches the text watchers only on 0x2. Edits typed
 * into the views flow back through the two inverse listeners into whichever Library is current.
 */
package com.zalberio.aflibrary.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zalberio.aflibrary.BindingVariables;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.models.Library;

public class LibraryDetailBindingImpl extends LibraryDetailBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the array built by mapBindings; slots 0 to 2 (root layout, name,
     * address) are not listed here, yet the constructor reads them from the same array by index.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        LibraryDetailBindingImpl.sViewsWithIds.put(ResourceIds.libraryDetailThumbnail, 3);
        LibraryDetailBindingImpl.sViewsWithIds.put(ResourceIds.imgHeaderLogo, 4);
        LibraryDetailBindingImpl.sViewsWithIds.put(ResourceIds.libraryDetailSummary, 5);
        LibraryDetailBindingImpl.sViewsWithIds.put(ResourceIds.libraryDetailActionButton, 6);
    }

    @NonNull
    private final LinearLayout mboundView0;
    private InverseBindingListener libraryDetailAddressandroidTextAttrChanged;
    private InverseBindingListener libraryDetailNameandroidTextAttrChanged;
    // 0x1: library changed, 0x2: everything invalidated
    private long mDirtyFlags = -1L;

    public LibraryDetailBindingImpl(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, LibraryDetailBindingImpl.sIncludes, LibraryDetailBindingImpl.sViewsWithIds));
    }

    private LibraryDetailBindingImpl(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root, @NonNull final Object[] bindings) {
        // Slot order differs from parameter order: 4 is the header logo, 6 the button, 2 the
        // address, 1 the name, 3 the thumbnail and 5 the summary; slot 0 is kept below as the root
        // layout.
        super(bindingComponent, root, 0, (ImageView) bindings[4], (Button) bindings[6], (TextView) bindings[2], (TextView) bindings[1], (ImageView) bindings[3], (TextView) bindings[5]);
        // Copies the address view's current text into the bound library on each change; with no
        // library set, the edit is dropped.
        this.libraryDetailAddressandroidTextAttrChanged = new InverseBindingListener() {
            @Override
            public void onChange() {
                final String callbackArg_ = TextViewBindingAdapter.getTextString(LibraryDetailBindingImpl.this.libraryDetailAddress);
                final Library library = LibraryDetailBindingImpl.this.mLibrary;
                if (library != null) {
                    library.setAddress(callbackArg_);
                }
            }
        };
        this.libraryDetailNameandroidTextAttrChanged = new InverseBindingListener() {
            @Override
            public void onChange() {
                final String callbackArg_ = TextViewBindingAdapter.getTextString(LibraryDetailBindingImpl.this.libraryDetailName);
                final Library library = LibraryDetailBindingImpl.this.mLibrary;
                if (library != null) {
                    library.setName(callbackArg_);
                }
            }
        };
        libraryDetailAddress.setTag(null);
        libraryDetailName.setTag(null);
        mboundView0 = (LinearLayout) bindings[0];
        mboundView0.setTag(null);
        setRootTag(root);
        // Sets flag 0x2, so the first pass both fills the texts and attaches the two watchers.
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Clearing under the lock means a setLibrary arriving during this pass leaves its bit
            // set for the next pass instead of being lost.
            this.mDirtyFlags = 0;
        }
        final Library library = this.mLibrary;
        // Example: after only setLibrary the flags are 0x1, so the texts are refreshed but the
        // watchers are not attached again; after invalidateAll they are 0x2 and both steps run.
        final boolean libraryDirty = (dirtyFlags & 0x3L) != 0x0;
        String address = null;
        String name = null;
        // With a null library both values stay null and are still written, so both views are
        // emptied.
        if (libraryDirty && library != null) {
            name = library.getName();
            address = library.getAddress();
        }
        if (libraryDirty) {
            TextViewBindingAdapter.setText(libraryDetailAddress, address);
            TextViewBindingAdapter.setText(libraryDetailName, name);
        }
        if ((dirtyFlags & 0x2L) != 0x0) {
            TextViewBindingAdapter.setTextWatcher(libraryDetailAddress, null, null, null, libraryDetailAddressandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(libraryDetailName, null, null, null, libraryDetailNameandroidTextAttrChanged);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0x0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, @Nullable final Object object, final int fieldId) {
        // No observable fields are tracked, so changes made to the Library outside this binding
        // reach the views only after setLibrary or invalidateAll.
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        if (BindingVariables.library == variableId) {
            setLibrary((Library) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setLibrary(@Nullable final Library mLibrary) {
        // The field is stored before the dirty bit is set, so the scheduled pass reads the new
        // library.
        this.mLibrary = mLibrary;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(BindingVariables.library);
        super.requestRebind();
    }
}
