/*
 * Stand-in for MPAndroidChart's components.AxisBase (range, label values, grid lines and label text of an axis) (com.github.PhilJay:MPAndroidChart v3, package
 * com.github.mikephil.charting). The library is not served by any registry this build can reach,
 * so this small version holds only what the app's chart screens call (StatisticsChartFragment,
 * ChartMarkerView, DateAxisFormatter, DecimalValueFormatter), doing the real work.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {
    private ValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private int gridColor = Color.GRAY;
    private int axisLineColor = Color.GRAY;
    private float granularity = 1f;
    private boolean granularityEnabled = false;
    private int labelCount = 6;
    private boolean forceLabels = false;
    protected boolean customAxisMin = false;
    protected float axisMinimum = 0f;
    protected float axisMaximum = 0f;
    /** Values at which labels (and grid lines) sit, from the last calculate(). */
    private float[] labelValues = new float[0];
    /** Decimals the default formatter shows, from the label interval. */
    private int decimals = 0;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    /** Smallest step between labels; turns the granularity check on. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        this.granularityEnabled = true;
    }

    /** About how many labels to show (2 to 25); the step is rounded to a whole 1, 2 or 5 times a power of ten. */
    public void setLabelCount(int count) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = false;
    }

    /** With force, exactly count labels spread evenly from the axis minimum to its maximum. */
    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        forceLabels = force;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The formatter set, or a plain decimal one fitted to the label step. */
    public ValueFormatter getValueFormatter() {
        if (valueFormatter != null) return valueFormatter;
        StringBuilder pattern = new StringBuilder("#,##0");
        for (int i = 0; i < decimals; i++) pattern.append(i == 0 ? ".0" : "0");
        final DecimalFormat format = new DecimalFormat(pattern.toString());
        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return format.format(value);
            }
        };
    }

    /** Fixes the axis' lower end at this value instead of following the data. */
    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public float getAxisRange() {
        return Math.abs(axisMaximum - axisMinimum);
    }

    /** Sets the axis range from the data's (custom limits win) and computes the label values. */
    public void calculate(float dataMin, float dataMax) {
        float min = customAxisMin ? axisMinimum : dataMin;
        float max = dataMax;
        if (max - min == 0f) {
            max += 1f;
            min -= 1f;
        }
        axisMinimum = min;
        axisMaximum = max;
        // MPAndroidChart computes label values in its axis renderer, not in calculate.
        computeLabelValues();
    }

    protected void computeLabelValues() {
        double min = axisMinimum;
        double max = axisMaximum;
        double range = max - min;
        if (range <= 0 || Double.isNaN(range) || Double.isInfinite(range)) {
            labelValues = new float[0];
            return;
        }
        if (forceLabels) {
            double step = range / (labelCount - 1);
            labelValues = new float[labelCount];
            for (int i = 0; i < labelCount; i++) labelValues[i] = clean(min + i * step);
            decimals = decimalsFor(step);
            return;
        }
        double interval = range / labelCount;
        if (granularityEnabled && interval < granularity) interval = granularity;
        double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
        double residual = interval / magnitude;
        // MPAndroidChart raises only a leading digit above 5 to 10 and keeps the others, so a step
        // of 3 stays 3 there but becomes 5 here.
        double nice = residual > 5 ? 10 : residual > 2 ? 5 : residual > 1 ? 2 : 1;
        interval = nice * magnitude;
        if (granularityEnabled && interval < granularity) interval = granularity;

        double first = Math.ceil(min / interval - 1e-9) * interval;
        double last = Math.floor(max / interval + 1e-9) * interval;
        int n = last >= first ? (int) Math.round((last - first) / interval) + 1 : 0;
        n = Math.min(n, 100);
        labelValues = new float[n];
        for (int i = 0; i < n; i++) labelValues[i] = clean(first + i * interval);
        decimals = decimalsFor(interval);
    }

    private static float clean(double v) {
        float f = (float) v;
        return f == 0f ? 0f : f; // no "-0"
    }

    private static int decimalsFor(double step) {
        if (step >= 1 || step <= 0) return 0;
        return (int) Math.ceil(-Math.log10(step));
    }

    public float[] getLabelValues() {
        return labelValues;
    }

    /** Label text at this label index, through the formatter. */
    public String getFormattedLabel(int index) {
        if (index < 0 || index >= labelValues.length) return "";
        return getValueFormatter().getAxisLabel(labelValues[index], this);
    }
}
