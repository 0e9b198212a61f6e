/*
 * Shows a date range as two edit-text fields and a label for the difference, each field wrapped in
 * a DatePickerField seeded with the range's from or to date. Either image button opens a
 * DateRangeDialogFragment primed with the current range. The range it reports is stored, forwarded
 * to the listener set through setListener, and redrawn through applyDateRange. A range applied
 * before the view exists is kept in dateRange and drawn by onViewCreated once the buttons are
 * wired.
 */
package com.zalberio.aflibrary.utils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalberio.afcommonlibrary.customviews.DatePickerField;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.ResourceLayouts;
import com.zalberio.aflibrary.library.insides.models.DateRange;
import com.zalberio.aflibrary.library.insides.models.DateRangeType;

import kotlin.jvm.internal.Intrinsics;

public final class DateRangeMaskedEditTextFragment extends Fragment {

    /**
     * Replaced by a new wrapper each time a non-null range is applied while the view exists.
     */
    private DatePickerField endDateWrapper;
    /**
     * Last range applied or picked; null until one is set, and it seeds the picker dialog.
     */
    private DateRange dateRange;
    private DatePickerField startDateWrapper;
    private DateRangeTypeFragment.DateRangeListener listener;

    /**
     * Shows the dialog under the tag "datePicker" through getFragmentManager(), which checkNotNull
     * requires to be non-null, so this must run while the fragment is attached.
     */
    private final void showDatePicker() {
        DateRangeDialogFragment dateRangePickerFragment = DateRangeDialogFragment.FACTORY.newInstance(this.dateRange);
        dateRangePickerFragment.setListener(new DateRangeTypeFragment.DateRangeListener() {
            @Override
            public void onDateRangeSelected(DateRange dateRange, DateRangeType dateRangeType) {
                DateRangeMaskedEditTextFragment.this.dateRange = dateRange;
                DateRangeTypeFragment.DateRangeListener currentListener = listener;
                if (currentListener != null) {
                    // Always passes a null type, so listeners of this fragment receive only the
                    // range.
                    currentListener.onDateRangeSelected(dateRange, null);
                }

                if (dateRange != null) {
                    View root = DateRangeMaskedEditTextFragment.this.getView();
                    EditText editText;
                    if (root == null) {
                        editText = null;
                    } else {
                        editText = (EditText) root.findViewById(ResourceIds.startDateEditText);
                    }

                    // applyDateRange below creates these wrappers again and also updates the
                    // difference label, so the fields end up holding its pair.
                    startDateWrapper = new DatePickerField(editText, dateRange.getFromDate());
                    root = DateRangeMaskedEditTextFragment.this.getView();
                    if (root == null) {
                        editText = null;
                    } else {
                        editText = (EditText) root.findViewById(ResourceIds.endDateEditText);
                    }

                    endDateWrapper = new DatePickerField(editText, dateRange.getToDate());
                }

                // Runs for a null range too, which only clears the stored value.
                applyDateRange(dateRange);
            }
        });
        FragmentManager fragmentManager = getFragmentManager();
        Intrinsics.checkNotNull(fragmentManager);
        dateRangePickerFragment.show(fragmentManager, "datePicker");
    }

    /**
     * Both buttons open the same dialog; neither decides which end of the range is edited.
     */
    private static final void onPickerButtonClick(DateRangeMaskedEditTextFragment this$0, View v) {
        this$0.showDatePicker();
    }

    private static final void onSecondPickerButtonClick(DateRangeMaskedEditTextFragment this$0, View v) {
        this$0.showDatePicker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceLayouts.fragment_date_range_masked_edit_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View root = this.getView();
        View pickButton;
        if (root == null) {
            pickButton = null;
        } else {
            pickButton = root.findViewById(ResourceIds.startDateImageButton);
        }

        // The start button must be in the layout, or checkNotNull throws here.
        Intrinsics.checkNotNull(pickButton);
        ((ImageButton) pickButton).setOnClickListener(v -> onPickerButtonClick(this, v));
        root = this.getView();
        ((ImageButton) (root == null ? null : root.findViewById(ResourceIds.endDateImageButton)))
                .setOnClickListener(v -> onSecondPickerButtonClick(this, v));
        // Draws a range set before the view existed; with none set, nothing on screen changes.
        this.applyDateRange(this.dateRange);
    }

    public final DateRangeTypeFragment.DateRangeListener getListener() {
        return this.listener;
    }

    /**
     * Stores the range. When it is non-null and the view exists, each edit text gets a new
     * DatePickerField seeded with the from or to date, and the difference label is updated. A null
     * range only resets the
     * stored value and leaves the fields untouched.
     */
    public final void applyDateRange(DateRange dateRange) {
        this.dateRange = dateRange;
        // Needs the view because the fields and the label are looked up from it; earlier calls
        // only store the range for onViewCreated.
        if (dateRange != null && this.getView() != null) {
            View root = this.getView();
            EditText editText;
            if (root == null) {
                editText = null;
            } else {
                editText = (EditText) root.findViewById(ResourceIds.startDateEditText);
            }

            this.startDateWrapper = new DatePickerField(editText, dateRange.getFromDate());
            root = this.getView();
            if (root == null) {
                editText = null;
            } else {
                editText = (EditText) root.findViewById(ResourceIds.endDateEditText);
            }

            this.endDateWrapper = new DatePickerField(editText, dateRange.getToDate());
            root = this.getView();
            ((TextView) (root == null ? null : root.findViewById(ResourceIds.dateDifferenceTextView))).setText(dateRange.getDifference());
        }

    }

    public final void setListener(DateRangeTypeFragment.DateRangeListener listener) {
        this.listener = listener;
    }
}
