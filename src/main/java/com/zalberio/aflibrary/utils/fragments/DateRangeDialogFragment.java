/*
 * Shows a dialog with two date pickers for a custom range, optionally preset from a DateRange
 * passed in the arguments, and reports the picked range to a listener. The Factory packs the range
 * into the arguments, onCreate unpacks it, and onViewCreated copies it into the pickers and wires
 * the buttons. The difference text is recomputed from the pickers at setup and on each date change
 * (Android O and later). Confirm reads the pickers again, so the pickers, not the field, hold the
 * current selection.
 */
package com.zalberio.aflibrary.utils.fragments;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalberio.afcommonlibrary.util.DatePickerUtil;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.ResourceLayouts;
import com.zalberio.aflibrary.library.insides.models.DateRange;
import com.zalberio.aflibrary.library.insides.models.DateRangeType;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public final class DateRangeDialogFragment extends DialogFragment {

    /**
     * Initial range from the arguments, or null; it only seeds the pickers and is not updated as
     * the user picks.
     */
    private DateRange dateRange;
    /**
     * Held only in memory and set through setListener; when null, confirm still dismisses the
     * dialog without reporting anything.
     */
    private DateRangeTypeFragment.DateRangeListener listener;

    public final void setListener(DateRangeTypeFragment.DateRangeListener listener){
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceLayouts.fragmentDateRange,container,false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Missing arguments, a missing key or a value of another type all leave dateRange null, so
        // the pickers keep their default date.
        Serializable serializable = bundle == null? null : bundle.getSerializable("DATE_RANGE");

        dateRange = serializable instanceof DateRange? (DateRange) serializable : null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(dateRange != null){
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, as is the month DatePicker.updateDate expects, so the
            // value passes through unchanged.
            calendar.setTime(dateRange.getFromDate());
            ((DatePicker)getView().findViewById(ResourceIds.fromDateDatePicker)).updateDate(
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            calendar.setTime(dateRange.getToDate());
            ((DatePicker)getView().findViewById(ResourceIds.toDateDatePicker)).updateDate(
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        }
        // Date-change listeners are attached only on API 26 and up; below that the difference text
        // is set once during setup and is not refreshed as the dates change.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            ((DatePicker)getView()
                    .findViewById(ResourceIds.fromDateDatePicker)).setOnDateChangedListener((view1, year, monthOfYear, dayOfMonth) -> onFromDateChanged(view1, year, monthOfYear, dayOfMonth));
            ((DatePicker)getView()
                    .findViewById(ResourceIds.toDateDatePicker)).setOnDateChangedListener((view1, year, monthOfYear, dayOfMonth) -> onToDateChanged(view1, year, monthOfYear, dayOfMonth));
        }

        ((Button)getView().findViewById(ResourceIds.cancelButton)).setOnClickListener(v -> onCancelClick(v));
        ((Button)getView().findViewById(ResourceIds.confirmButton)).setOnClickListener(v -> onConfirmClick(v));

        // Runs after the presets are applied, so the text matches the dates now in the pickers.
        updateDifference();
    }

    private void onFromDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth){
        updateDifference();
    }

    private void onToDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth){
        updateDifference();
    }

    private void onCancelClick(View v){
        Dialog dialog = getDialog();
        if(dialog != null){
            dialog.dismiss();
        }
    }

    private void onConfirmClick(View v){
        // Built from the pickers at click time, so it reflects edits made after the preset; this
        // local name shadows the field.
        DateRange dateRange = readRange();
        if(listener != null){
            // A range picked in this dialog is always reported as Custom.
            listener.onDateRangeSelected(dateRange, DateRangeType.Custom);
        }

        Dialog dialog = getDialog();
        if(dialog != null){
            dialog.dismiss();
        }
    }


    /**
     * Requires the view to exist, since getView() is dereferenced without a null check.
     */
    private void updateDifference(){
        DateRange range = readRange();

        ((TextView)getView().findViewById(ResourceIds.differenceTextView))
                .setText(range.getDifference());
    }

    /**
     * Reads both pickers fresh on each call and passes from and to as picked, in whatever order
     * the user set them.
     */
    private DateRange readRange(){
        Date fromDate = DatePickerUtil.INSTANCE.toDate((DatePicker) getView().findViewById(ResourceIds.fromDateDatePicker));
        Date toDate = DatePickerUtil.INSTANCE.toDate((DatePicker) getView().findViewById(ResourceIds.toDateDatePicker));

        return new DateRange(fromDate, toDate);
    }

    /**
     * Shared instance of the private-constructor factory; newInstance stores the range under the
     * same key that onCreate reads.
     */
    public static final Factory FACTORY = new Factory();
    public static final class Factory {
        private Factory() {}

        public final DateRangeDialogFragment newInstance(DateRange dateRange) {
            DateRangeDialogFragment fragment = new DateRangeDialogFragment();

            Bundle args = new Bundle();
            args.putSerializable("DATE_RANGE", dateRange);

            args.putSerializable("DATE_RANGE", dateRange);
            fragment.setArguments(args);

            return fragment;
        }
    }
}
