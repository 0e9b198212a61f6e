/*
 * Binds the library edit form to a Library. When bit 0x1 (setLibrary) or 0x2 (invalidateAll) is
 * pending, executeBindings copies name, address, email, mobile and post code into the five inputs.
 * It copies the two booleans into the check boxes, and the formatted latitude and longitude into
 * the label. The inputs are two-way: on the first full pass each gets a watcher that writes edited
 * text back into the current Library. The check boxes and the label are one-way.
 */
package com.zalberio.aflibrary.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zalberio.aflibrary.BindingVariables;
import com.zalberio.aflibrary.ResourceIdGroupTwo;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.models.Library;

public class LibraryFormBindingImpl extends LibraryFormBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the inner form layout is mapped by id, to slot 9; slots 0 to 8 are read from the
     * mapBindings array by index.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(ResourceIds.libraryFormLayout, 9);
    }

    @NonNull
    private final LinearLayout mboundView0;
    private InverseBindingListener etAddressandroidTextAttrChanged;
    private InverseBindingListener etEmailandroidTextAttrChanged;
    private InverseBindingListener etNameandroidTextAttrChanged;
    private InverseBindingListener etPhoneandroidTextAttrChanged;
    private InverseBindingListener etPostCodeandroidTextAttrChanged;
    // 0x1: library changed, 0x2: everything invalidated
    private long mDirtyFlags = -1L;

    public LibraryFormBindingImpl(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // 10 is the slot count, indices 0 to 9.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, LibraryFormBindingImpl.sIncludes, LibraryFormBindingImpl.sViewsWithIds));
    }

    private LibraryFormBindingImpl(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root, @NonNull final Object[] bindings) {
        // Slot layout: 0 root, 1 name, 2 address, 3 post code, 4 phone, 5 email, 6 coordinate
        // label, 7 member-type box, 8 private box, 9 inner form layout; the arguments follow the
        // base constructor's parameter order instead.
        super(bindingComponent, root, 0, (EditText) bindings[2], (EditText) bindings[5], (CheckBox) bindings[7], (CheckBox) bindings[8], (TextView) bindings[6], (EditText) bindings[1], (EditText) bindings[4], (EditText) bindings[3], (LinearLayout) bindings[9]);

        // Each of the five listeners reads its view's current text and passes it to the matching
        // setter on the bound library, doing nothing when none is set; the phone field feeds
        // setMobile and the post-code field feeds setPost_code.
        this.etAddressandroidTextAttrChanged = new InverseBindingListener() {
            @Override
            public void onChange() {
                final String callbackArg_ = TextViewBindingAdapter.getTextString(LibraryFormBindingImpl.this.etAddress);
                final Library library = LibraryFormBindingImpl.this.mLibrary;
                if (library != null) {
                    library.setAddress(callbackArg_);
                }
            }
        };
        this.etEmailandroidTextAttrChanged = new InverseBindingListener() {
            @Override
            public void onChange() {
                final String callbackArg_ = TextViewBindingAdapter.getTextString(LibraryFormBindingImpl.this.etEmail);
                final Library library = LibraryFormBindingImpl.this.mLibrary;
                if (library != null) {
                    library.setEmail(callbackArg_);
                }
            }
        };
        this.etNameandroidTextAttrChanged = new InverseBindingListener() {
            @Override
            public void onChange() {
                final String callbackArg_ = TextViewBindingAdapter.getTextString(LibraryFormBindingImpl.this.etName);
                final Library library = LibraryFormBindingImpl.this.mLibrary;
                if (library != null) {
                    library.setName(callbackArg_);
                }
            }
        };
        this.etPhoneandroidTextAttrChanged = new InverseBindingListener() {
            @Override
            public void onChange() {
                final String callbackArg_ = TextViewBindingAdapter.getTextString(LibraryFormBindingImpl.this.etPhone);
                final Library library = LibraryFormBindingImpl.this.mLibrary;
                if (library != null) {
                    library.setMobile(callbackArg_);
                }
            }
        };
        this.etPostCodeandroidTextAttrChanged = new InverseBindingListener() {
            @Override
            public void onChange() {
                final String callbackArg_ = TextViewBindingAdapter.getTextString(LibraryFormBindingImpl.this.etPostCode);
                final Library library = LibraryFormBindingImpl.this.mLibrary;
                if (library != null) {
                    library.setPost_code(callbackArg_);
                }
            }
        };
        etAddress.setTag(null);
        etEmail.setTag(null);
        etIsMemberType.setTag(null);
        etIsPrivate.setTag(null);
        etLatPosition.setTag(null);
        etName.setTag(null);
        mboundView0 = (LinearLayout) bindings[0];
        mboundView0.setTag(null);
        etPhone.setTag(null);
        etPostCode.setTag(null);
        setRootTag(root);
        // Sets flag 0x2, so the first pass fills every view and attaches the five watchers.
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Taken and cleared under the lock, so a setLibrary arriving during this pass stays
            // pending for the next one.
            mDirtyFlags = 0;
        }
        final Library library = mLibrary;
        boolean hasMemberType = false;
        boolean privateLibrary = false;
        String address = null;
        String postCode = null;
        String email = null;
        String name = null;
        String mobile = null;
        String formattedString = null;
        final boolean libraryDirty = (dirtyFlags & 3L) != 0;
        if (libraryDirty) {
            // With a null library the coordinates stay 0.0 and the booleans false. The label still
            // shows a formatted pair of zeros, both boxes are unchecked, and the text inputs
            // receive null.
            double lat = 0.0;
            double lng = 0.0;
            if (library != null) {
                privateLibrary = library.isPrivateLibrary();
                postCode = library.getPost_code();
                address = library.getAddress();
                mobile = library.getMobile();
                lng = library.getLng();
                email = library.getEmail();
                name = library.getName();
                hasMemberType = library.getHas_member_type();
                lat = library.getLat();
            }
            // The format string comes from the latLngFormat resource and receives lat, then lng,
            // as doubles; String.format uses the default locale here, so the decimal separator
            // follows it.
            formattedString = String.format(etLatPosition.getResources().getString(ResourceIdGroupTwo.latLngFormat), lat, lng);
        }
        // Same condition as above; all values are gathered first and then written in one block.
        if (libraryDirty) {
            TextViewBindingAdapter.setText(etAddress, address);
            TextViewBindingAdapter.setText(etEmail, email);
            CompoundButtonBindingAdapter.setChecked(etIsMemberType, hasMemberType);
            CompoundButtonBindingAdapter.setChecked(etIsPrivate, privateLibrary);
            TextViewBindingAdapter.setText(etLatPosition, formattedString);
            TextViewBindingAdapter.setText(etName, name);
            TextViewBindingAdapter.setText(etPhone, mobile);
            TextViewBindingAdapter.setText(etPostCode, postCode);
        }
        // Watchers are attached only on a full invalidation, not on every library change.
        if ((dirtyFlags & 0x2L) != 0) {
            TextViewBindingAdapter.setTextWatcher(etAddress, null, null, null, etAddressandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(etEmail, null, null, null, etEmailandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(etName, null, null, null, etNameandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(etPhone, null, null, null, etPhoneandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(etPostCode, null, null, null, etPostCodeandroidTextAttrChanged);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, @Nullable final Object object, final int fieldId) {
        // No observable fields are tracked; outside changes to the Library appear only after
        // setLibrary or invalidateAll.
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
        // Stored before the bit is set, so the scheduled pass reads the new library.
        this.mLibrary = mLibrary;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingVariables.library);
        super.requestRebind();
    }
}
