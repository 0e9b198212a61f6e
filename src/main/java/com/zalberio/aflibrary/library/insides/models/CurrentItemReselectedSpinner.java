/*
 * A spinner that also notifies its item-selected listener when the already selected position is
 * set again, which a plain spinner does not report. Both setSelection overloads record whether the
 * target equals the current position before delegating. In that case they then call the listener
 * directly.
 */
package com.zalberio.aflibrary.library.insides.models;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public final class CurrentItemReselectedSpinner extends AppCompatSpinner {
    public CurrentItemReselectedSpinner(Context context) {
        super(context);
    }

    public void _$_clearFindViewByIdCache() {
    }

    @Override
    public void setSelection(int i2) {
        boolean z;
        // Checked before super runs, because afterwards the selected position already equals the
        // target and every call would look like a reselect.
        if (i2 == getSelectedItemPosition()) {
            z = true;
        } else {
            z = false;
        }
        super.setSelection(i2);
        if (z) {
            AdapterView.OnItemSelectedListener onItemSelectedListener = getOnItemSelectedListener();
            if (onItemSelectedListener != null) {
                // A change of position is left to the base class, so the listener is invoked here
                // only for a reselect, not twice.
                onItemSelectedListener.onItemSelected(this, getSelectedView(), i2, getSelectedItemId());
            }
        }
    }

    @Override
    public void setSelection(int i2, boolean z) {
        boolean z2;
        if (i2 == getSelectedItemPosition()) {
            z2 = true;
        } else {
            z2 = false;
        }
        super.setSelection(i2, z);
        if (z2) {
            AdapterView.OnItemSelectedListener onItemSelectedListener = getOnItemSelectedListener();
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(this, getSelectedView(), i2, getSelectedItemId());
            }
        }
    }

    public CurrentItemReselectedSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CurrentItemReselectedSpinner(Context context, AttributeSet attributeSet, int i2) {
        super(context, attributeSet, i2);
    }
}
