/*
 * Offers a spinner of preset date-range types, each labelled with its localized name and the dates
 * it covers, and reports the chosen range to a DateRangeListener. onCreate reads an optional type
 * from the library arguments. onViewCreated builds keyPairs and the adapter, wires selection and
 * finally calls applyDefaultType to select the default row. Picking Custom opens a
 * DateRangeDialogFragment seeded with the last custom range, and the range it returns both
 * relabels that row and goes to the listener. Any other type sends the result of
 * DateRange.Companion.getRange at once. setDefaultType may run before or after the view exists.
 */
package com.zalberio.aflibrary.utils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.ResourceLayouts;
import com.zalberio.aflibrary.ResourceStrings;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.library.insides.models.CurrentItemReselectedSpinner;
import com.zalberio.aflibrary.library.insides.models.DateRange;
import com.zalberio.aflibrary.library.insides.models.DateRangeType;
import com.zalberio.aflibrary.library.insides.models.KeyValuePair;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;

public final class DateRangeTypeFragment extends Fragment {

    /**
     * Type read from the "DAY_RANGE_TYPE" argument, or null when that value is absent or not a
     * DateRangeType.
     */
    private DateRangeType argumentType;
    /**
     * Row type to select; overwritten by argumentType whenever that is non-null.
     */
    private DateRangeType defaultType;
    /**
     * Rows in spinner order; null until onViewCreated, and spinner positions index straight into
     * it.
     */
    private ArrayList<KeyValuePair> keyPairs;
    /**
     * Last range picked in the custom dialog, used to seed the next one.
     */
    private DateRange selectedRange;
    private KeyValuePair selectedPair;
    private DateRangeListener listener;

    /**
     * Selects the spinner row whose key matches the default type. An argument type read in
     * onCreate always overrides one given through setDefaultType. This walks keyPairs, which is
     * built only in onViewCreated, so before that it selects nothing and onViewCreated applies the
     * stored type later. If no row matches, nothing is selected.
     */
    private final void applyDefaultType() {
        DateRangeType argument = this.argumentType;
        if (argument != null) {
            this.defaultType = argument;
        }

        DateRangeType type = this.defaultType;
        if (type != null && this.keyPairs != null) {
            int i = 0;

            for (KeyValuePair pair : this.keyPairs) {
                int next = i + 1;
                // throwIndexOverflow only fires if i wrapped negative, which would take more than
                // Integer.MAX_VALUE rows.
                if (i < 0) {
                    CollectionsKt.throwIndexOverflow();
                }

                // Compares keys with ==; each matching row gets setSelection in turn, so with
                // several matches the last one stays selected.
                if (pair.getKey() == type) {
                    View root = this.getView();
                    ((CurrentItemReselectedSpinner) (root == null ? null : root.findViewById(ResourceIds.dateRangeSpinner))).setSelection(i);
                }

                i = next;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before any view exists, so the argument type is known by the time
        // applyDefaultType first runs.
        Serializable serializable = LibraryArgs.companion.getLibraryArguments(this).getSerializable("DAY_RANGE_TYPE");
        if (serializable instanceof DateRangeType) {
            this.argumentType = (DateRangeType) serializable;
        } else {
            this.argumentType = null;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceLayouts.fragment_date_range_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new list on each view creation, so the rows and their dates are rebuilt whenever the
        // view is recreated.
        this.keyPairs = new ArrayList<>();
        View spinner = null;

        ArrayList<KeyValuePair> pairs = this.keyPairs;
        // Today and Yesterday show a single date through getFromDate("d MMM yyyy"), while the
        // later presets show getDateRange(); when getRange returns null, the brackets read "null".
        DateRangeType type = DateRangeType.Today;
        String text = this.getString(ResourceStrings.today);
        StringBuilder builder = (new StringBuilder()).append(text).append(" (");
        DateRange.Companion companion = DateRange.Companion;
        DateRange range = companion.getRange(type);
        text = range == null ? null : range.getFromDate("d MMM yyyy");
        pairs.add(new KeyValuePair(type, builder.append(text).append(')').toString(), null));
        pairs = this.keyPairs;

        type = DateRangeType.Yesterday;
        text = this.getString(ResourceStrings.yesterday);
        builder = (new StringBuilder()).append(text).append(" (");
        range = companion.getRange(type);
        text = range == null ? null : range.getFromDate("d MMM yyyy");
        pairs.add(new KeyValuePair(type, builder.append(text).append(')').toString(), null));
        pairs = this.keyPairs;

        type = DateRangeType.Last7Days;
        text = this.getString(ResourceStrings.last7_days);
        builder = (new StringBuilder()).append(text).append(" (");
        range = companion.getRange(type);
        text = range == null ? null : range.getDateRange();
        pairs.add(new KeyValuePair(type, builder.append(text).append(')').toString(), null));
        pairs = this.keyPairs;

        type = DateRangeType.Last30Days;
        text = this.getString(ResourceStrings.last30_days);
        builder = (new StringBuilder()).append(text).append(" (");
        range = companion.getRange(type);
        text = range == null ? null : range.getDateRange();
        pairs.add(new KeyValuePair(type, builder.append(text).append(')').toString(), null));
        pairs = this.keyPairs;

        type = DateRangeType.ThisMonth;
        text = this.getString(ResourceStrings.this_month);
        builder = (new StringBuilder()).append(text).append(" (");
        range = companion.getRange(type);
        text = range == null ? null : range.getDateRange();
        pairs.add(new KeyValuePair(type, builder.append(text).append(')').toString(), null));
        pairs = this.keyPairs;

        type = DateRangeType.LastMonth;
        text = this.getString(ResourceStrings.last_month);
        builder = (new StringBuilder()).append(text).append(" (");
        range = companion.getRange(type);
        text = range == null ? null : range.getDateRange();
        pairs.add(new KeyValuePair(type, builder.append(text).append(')').toString(), null));
        pairs = this.keyPairs;

        type = DateRangeType.ThisYear;
        text = this.getString(ResourceStrings.this_year);
        builder = (new StringBuilder()).append(text).append(" (");
        range = companion.getRange(type);
        text = range == null ? null : range.getDateRange();
        pairs.add(new KeyValuePair(type, builder.append(text).append(')').toString(), null));
        pairs = this.keyPairs;

        type = DateRangeType.LastYear;
        text = this.getString(ResourceStrings.last_year);
        builder = (new StringBuilder()).append(text).append(" (");
        range = companion.getRange(type);
        text = range == null ? null : range.getDateRange();
        pairs.add(new KeyValuePair(type, builder.append(text).append(')').toString(), null));
        pairs = this.keyPairs;

        // Custom and Lifetime get bare labels: Custom's dates are added after its dialog returns,
        // and Lifetime shows none.
        type = DateRangeType.Custom;
        text = this.getString(ResourceStrings.custom);
        pairs.add(new KeyValuePair(type, text, null));
        pairs = this.keyPairs;

        type = DateRangeType.Lifetime;
        text = this.getString(ResourceStrings.lifetime);
        pairs.add(new KeyValuePair(type, text, null));
        FragmentActivity activity = this.getActivity();
        Intrinsics.checkNotNull(activity);
        pairs = this.keyPairs;

        // The adapter holds keyPairs itself rather than a copy, which the custom callback relies
        // on when it calls notifyDataSetChanged after setValue.
        ArrayAdapter<KeyValuePair> adapter = new ArrayAdapter<>(activity, 17367043, pairs);
        View root = this.getView();
        ((CurrentItemReselectedSpinner) (root == null ? null : root.findViewById(ResourceIds.dateRangeSpinner))).setAdapter(adapter);
        root = this.getView();
        if (root != null) {
            spinner = root.findViewById(ResourceIds.dateRangeSpinner);
        }

        ((CurrentItemReselectedSpinner) spinner).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes keyPairs directly, which holds because the adapter presents
                // that same list in order.
                final KeyValuePair pair = keyPairs.get(position);
                DateRangeType pairType = (DateRangeType) pair.getKey();
                // Computed for every type; for Custom it is ignored and the dialog's result is
                // used instead.
                DateRange pairRange = DateRange.Companion.getRange(pairType);
                // A custom range is chosen in a picker dialog; the other types report their range directly
                if (pairType == DateRangeType.Custom) {
                    // Seeded with selectedRange, so reopening Custom starts from the last custom
                    // choice, or from null the first time.
                    DateRangeDialogFragment dateRangePickerFragment = DateRangeDialogFragment.FACTORY.newInstance(selectedRange);
                    dateRangePickerFragment.setListener(new DateRangeListener() {
                        @Override
                        public void onDateRangeSelected(DateRange dateRange, DateRangeType dateRangeType) {
                            selectedRange = dateRange;
                            // The label becomes the custom text with the range in brackets; a null
                            // range puts "null" there.
                            pair.setValue(getString(ResourceStrings.custom) + " (" + (dateRange == null ? null : dateRange.getDateRange()) + ')');
                            adapter.notifyDataSetChanged();
                            DateRangeListener currentListener = listener;
                            if (currentListener != null) {
                                // Forwards the type the dialog reported, unlike the masked
                                // fragment, which sends null.
                                currentListener.onDateRangeSelected(dateRange, dateRangeType);
                            }

                        }
                    });
                    FragmentManager fragmentManager = getFragmentManager();
                    Intrinsics.checkNotNull(fragmentManager);
                    dateRangePickerFragment.show(fragmentManager, "datePicker");
                    // Recorded as the dialog opens, before any range has been chosen.
                    selectedPair = pair;
                } else {
                    DateRangeListener currentListener = listener;
                    if (currentListener != null) {
                        // Other presets report the result of getRange, which may be null, together
                        // with their type.
                        currentListener.onDateRangeSelected(pairRange, pairType);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Must come after keyPairs and the adapter exist, since applyDefaultType walks the rows
        // and calls setSelection on the spinner.
        this.applyDefaultType();
    }

    public final void setListener(DateRangeListener dateRangeListener) {
        this.listener = dateRangeListener;
    }

    /**
     * Stores the type and applies it at once, or when the view is created if it does not exist
     * yet. An argument type from onCreate still wins over the type given here.
     */
    public final void setDefaultType(DateRangeType defaultDateRanceType) {
        this.defaultType = defaultDateRanceType;
        this.applyDefaultType();
    }

    /**
     * Callback shared by both fragments here; its type argument may be null, because the masked
     * fragment always sends null.
     */
    public interface DateRangeListener {
        void onDateRangeSelected(DateRange dateRange, DateRangeType type);
    }
}
