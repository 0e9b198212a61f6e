/*
 * Shows a bar chart of BarChartItem values, one bar per list entry, with a marker shown on tap and
 * a legend that reports the total and average. Companion.newInstance stores the statistic type and
 * list in the fragment arguments, and onCreate reads them back along with an optional Library and
 * loads typefaces from assets. onViewCreated then configures the chart found under
 * ResourceIds.bar_chart, builds its data from the list and redraws it. The fragment is also the
 * chart's selection listener, and onValueSelected only logs where the picked bar sits.
 */
package com.zalberio.aflibrary.library.insides.statistics;

import android.app.Activity;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.library.insides.chart.display.ChartMarkerView;
import com.zalberio.aflibrary.library.insides.chart.display.DateAxisFormatter;
import com.zalberio.aflibrary.library.insides.chart.display.DecimalValueFormatter;
import com.zalberio.aflibrary.library.insides.chart.item.BarChartItem;
import com.zalberio.aflibrary.library.insides.models.StatisticType;
import com.zalberio.aflibrary.models.Library;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class StatisticsChartFragment extends Fragment implements OnChartValueSelectedListener {
    public static final Companion Companion = new Companion(null);

    /**
     * Reused for every selection so getBarBounds can fill it without allocating a new rectangle
     * each time.
     */
    private final RectF bounds = new RectF();
    private StatisticType statisticType;
    private Typeface regularTypeface, lightTypeface, typeface;
    private Library library;
    private ArrayList<BarChartItem> entries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = this.getActivity();
        if (activity != null && (activity.getWindow() != null)) {
            // The flags apply to the host activity's whole window, not only to this fragment's
            // view.
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        regularTypeface = Typeface.createFromAsset(getContext() == null ? null : getContext().getAssets(), "OpenSans-Regular.ttf");
        lightTypeface = Typeface.createFromAsset(getContext() == null ? null : getContext().getAssets(), "OpenSans-Light.ttf");
        typeface = Typeface.createFromAsset(getContext() == null ? null : getContext().getAssets(), "OpenSans-Regular.ttf");

        // The STATISTIC_TYPE and LIST keys read from this bundle must match the keys written by
        // Companion.newInstance.
        final Bundle bundle = LibraryArgs.companion.getLibraryArguments(StatisticsChartFragment.this);

        Object object = bundle.getSerializable(Library.class.getName());
        // The Library is looked up under its class name, and the field stays null if that entry is
        // missing or holds another type.
        this.library = object instanceof Library ? (Library) bundle.getSerializable(Library.class.getName()) : null;

        object = bundle.getSerializable("STATISTIC_TYPE");
        // An absent statistic type, or a value of another type, leaves the field null.
        this.statisticType = object instanceof StatisticType ? (StatisticType) bundle.getSerializable("STATISTIC_TYPE") : null;

        // If no list was passed this is null, and onViewCreated then throws in requireNonNull, so
        // the list is required for the chart to be shown.
        this.entries = bundle.getParcelableArrayList("LIST");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIdGroupOne.fragment_statistics_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((BarChart) getView().findViewById(ResourceIds.bar_chart)).setOnChartValueSelectedListener(this);
        ((BarChart) getView().findViewById(ResourceIds.bar_chart)).setDrawBarShadow(false);
        ((BarChart) getView().findViewById(ResourceIds.bar_chart)).setDrawValueAboveBar(true);
        ((BarChart) getView().findViewById(ResourceIds.bar_chart)).getDescription().setEnabled(false);

        ((BarChart) getView().findViewById(ResourceIds.bar_chart)).setMaxVisibleValueCount(60);
        ((BarChart) getView().findViewById(ResourceIds.bar_chart)).setPinchZoom(false);
        ((BarChart) getView().findViewById(ResourceIds.bar_chart)).setDrawGridBackground(false);

        // The formatter gets the statistic type and the same list whose positions serve as bar x
        // values, so label x = i can refer to entry i.
        final DateAxisFormatter xAxisFormatter = new DateAxisFormatter(this.statisticType, Objects.requireNonNull(this.entries));
        final XAxis xAxis = ((BarChart) getView().findViewById(ResourceIds.bar_chart)).getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(lightTypeface);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps axis labels on whole numbers, matching the integer x given to each
        // bar in buildBarData, and at most seven labels are requested.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(xAxisFormatter);

        final DecimalValueFormatter valueFormatter = new DecimalValueFormatter();

        final YAxis leftAxis = ((BarChart) getView().findViewById(ResourceIds.bar_chart)).getAxisLeft();
        leftAxis.setTypeface(lightTypeface);
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(valueFormatter);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Leaves 15 percent of the axis range empty above the tallest bar, and the zero minimum
        // keeps every bar rising from a zero baseline even when all values are large.
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);

        // The right axis repeats the left's scale and labels but draws no grid lines, so the grid
        // comes only from the left axis.
        final YAxis rightAxis = ((BarChart) getView().findViewById(ResourceIds.bar_chart)).getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(lightTypeface);
        rightAxis.setLabelCount(8, false);
        rightAxis.setValueFormatter(valueFormatter);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);

        final Legend legend = ((BarChart) getView().findViewById(ResourceIds.bar_chart)).getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(9f);
        legend.setTextSize(11f);
        legend.setXEntrySpace(4f);

        // The tap marker is built from the same type and list and is attached to the chart view so
        // it can keep itself within the chart area.
        final ChartMarkerView markerView = new ChartMarkerView(getActivity(), this.statisticType, Objects.requireNonNull(entries));
        markerView.setChartView((Chart) getView().findViewById(ResourceIds.bar_chart));
        ((BarChart) getView().findViewById(ResourceIds.bar_chart)).setMarker(markerView);

        final BarData data = buildBarData(entries);

        data.setValueTextSize(10f);
        data.setValueTypeface(lightTypeface);
        // Bars are 0.9 x-units wide on a spacing of 1, which leaves a 0.1 gap between neighbours.
        data.setBarWidth(0.9f);

        ((BarChart) getView().findViewById(ResourceIds.bar_chart)).setData(data);
        ((BarChart) getView().findViewById(ResourceIds.bar_chart)).invalidate();

        buildSummaryText();
    }

    // Dataset label: total and average of all bar values.
    private String buildSummaryText() {
        // Returns an empty label when no list was passed.
        if (this.entries == null) return "";
        int totalCount = 0;
        for (BarChartItem item : this.entries) {
            // Each value is cast to int before it is added, so fractions are dropped bar by bar:
            // values 2.7 and 3.5 add up to 5, not 6.2.
            totalCount += (int) item.getValue();
        }
        // Uses float division, and an empty list gives 0/0, which is NaN rather than an exception.
        float average = (float) totalCount / this.entries.size();
        // For example, a total of 1234 over 4 bars gives "Total: 1234, Average:308.50" in an
        // English locale; only the average goes through the grouping pattern.
        return "Total: " + totalCount + ", Average:" + new DecimalFormat("#,##0.00").format(average);
    }

    private BarData buildBarData(ArrayList<BarChartItem> items) {
        final ArrayList dataSets = new ArrayList<>();

        final ArrayList<BarEntry> barEntries = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            // The list index becomes the x value, so bars are spaced evenly by their position in
            // the list.
            barEntries.add(new BarEntry(i, items.get(i).getValue()));
        }

        // The summary text becomes the dataset label, so the legend shows the total and average
        // beside its colour square.
        BarDataSet set = new BarDataSet(barEntries, buildSummaryText());
        int[] colors = com.github.mikephil.charting.utils.ColorTemplate.MATERIAL_COLORS;
        // Colours are assigned by bar index, each bar taking the next palette entry and starting
        // over after the last.
        set.setColors(Arrays.copyOf(colors, colors.length));

        dataSets.add(set);

        return new BarData(dataSets);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        ((BarChart) getView().findViewById(ResourceIds.bar_chart)).getBarBounds((BarEntry) e, bounds);
        // The point comes from the library's object pool, and recycleInstance below hands it back,
        // so it must not be used after that call.
        MPPointF position = ((BarChart) getView().findViewById(ResourceIds.bar_chart)).getPosition(e, YAxis.AxisDependency.LEFT);

        Log.i("bounds", bounds.toString());
        Log.i("position", position.toString());

        // Logs the range of x values currently in view, which reflects any scrolling.
        Log.i("x-index",
                "low: " + ((BarChart) getView().findViewById(ResourceIds.bar_chart)).getLowestVisibleX()
                + ", high: " + ((BarChart) getView().findViewById(ResourceIds.bar_chart)).getHighestVisibleX());

        MPPointF.recycleInstance(position);
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Static holder in the style of a Kotlin companion object, reached through the static
     * Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored, and it only gives this constructor a signature distinct
         * from the private one.
         */
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Stores the type and list under the same keys onCreate reads back, and the list goes in
         * as parcelables, which putParcelableArrayList requires of BarChartItem.
         */
        public final StatisticsChartFragment newInstance(StatisticType statisticType, ArrayList<BarChartItem> entries) {
            final StatisticsChartFragment fragment = new StatisticsChartFragment();
            final Bundle args = new Bundle();
            args.putSerializable("STATISTIC_TYPE", statisticType);
            args.putParcelableArrayList("LIST", entries);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
