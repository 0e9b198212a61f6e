/*
 * Stand-in for MPAndroidChart's charts.BarChart (a bar chart view drawn on a Canvas) (com.github.PhilJay:MPAndroidChart v3, package
 * com.github.mikephil.charting). The library is not served by any registry this build can reach,
 * so this small version holds only what the app's chart screens call (StatisticsChartFragment,
 * ChartMarkerView, DateAxisFormatter, DecimalValueFormatter), doing the real work.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;

/**
 * Bars of every data set of its BarData at their x values, from 0 to their y value, with grid
 * lines, x labels and left/right y labels through the axes' formatters, value labels, legend,
 * description, and a tap-selected bar with its marker. There is no zooming or scrolling: the
 * whole data range is always visible.
 */
public class BarChart extends Chart<BarData> {
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    private boolean drawGridBackground = false;
    private int maxVisibleValueCount = 100;
    private final int gridBackgroundColor = Color.rgb(240, 240, 240);
    private final RectF barRect = new RectF();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** A grey full-height column behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
        invalidate();
    }

    /** Value labels above the bar tops (true) or just inside them (false). */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
        invalidate();
    }

    /** Value labels are drawn only while the data has fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
        invalidate();
    }

    /** This chart has no zoom gestures at all, which is what false asks for (the only value the app passes). */
    public void setPinchZoom(boolean enabled) {
    }

    /** A light grey fill behind the plot area. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    /* ---- ranges and plot area ---- */

    @Override
    protected void calcMinMax() {
        float half = data.getBarWidth() / 2f;
        // This always pads the x range by half a bar width on each side. MPAndroidChart's BarChart
        // does that only after setFitBars(true); by default it uses the data's x minimum and
        // maximum alone.
        xAxis.calculate(data.getXMin() - half, data.getXMax() + half);
        // Bars grow from 0, so 0 is always part of the y range.
        float yMin = Math.min(0f, data.getYMin());
        float yMax = Math.max(0f, data.getYMax());
        // Both axes get the same range, taken from all data sets together. MPAndroidChart instead
        // calculates each axis from only the data sets that depend on it.
        axisLeft.calculate(yMin, yMax);
        axisRight.calculate(yMin, yMax);
    }

    @Override
    protected void calculateOffsets() {
        float min = dp(10f);
        float left = min, right = min, top = min, bottom = min;
        left += yAxisLabelRoom(axisLeft);
        right += yAxisLabelRoom(axisRight);
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            applyText(xAxis.getTypeface(), xAxis.getTextSize(), xAxis.getTextColor());
            float h = lineHeight() + dp(xAxis.getYOffset());
            XAxis.XAxisPosition p = xAxis.getPosition();
            if (p == XAxis.XAxisPosition.BOTTOM || p == XAxis.XAxisPosition.BOTH_SIDED) bottom += h;
            if (p == XAxis.XAxisPosition.TOP || p == XAxis.XAxisPosition.BOTH_SIDED) top += h;
        }
        float[] legendRoom = legendExtents();
        left += legendRoom[0];
        top += legendRoom[1];
        right += legendRoom[2];
        bottom += legendRoom[3];
        contentRect.set(left, top, Math.max(left, getWidth() - right), Math.max(top, getHeight() - bottom));
    }

    private float yAxisLabelRoom(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()
                || axis.getLabelPosition() != YAxis.YAxisLabelPosition.OUTSIDE_CHART) return 0f;
        applyText(axis.getTypeface(), axis.getTextSize(), axis.getTextColor());
        float widest = 0f;
        for (int i = 0; i < axis.getLabelValues().length; i++) {
            widest = Math.max(widest, textPaint.measureText(axis.getFormattedLabel(i)));
        }
        return widest + dp(axis.getXOffset());
    }

    /* ---- value <-> pixel ---- */

    private float pixelX(float x) {
        float range = xAxis.getAxisRange();
        return contentRect.left + (x - xAxis.getAxisMinimum()) / range * contentRect.width();
    }

    private float valueX(float px) {
        return xAxis.getAxisMinimum() + (px - contentRect.left) / contentRect.width() * xAxis.getAxisRange();
    }

    private float pixelY(YAxis axis, float y) {
        return contentRect.bottom - (y - axis.getAxisMinimum()) / axis.getAxisRange() * contentRect.height();
    }

    private YAxis axis(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft;
    }

    /** Pixel rectangle of a bar: x +- barWidth/2, from 0 to y (left axis scale). */
    private void barPixels(float x, float y, RectF out) {
        float half = data.getBarWidth() / 2f;
        // Every bar is placed on the left axis scale whatever its data set's axis dependency.
        // MPAndroidChart's renderer uses the transformer of each set's own axis.
        out.set(pixelX(x - half), pixelY(axisLeft, Math.max(y, 0f)),
                pixelX(x + half), pixelY(axisLeft, Math.min(y, 0f)));
    }

    /** The pixel rectangle of this entry's bar; all Float.MIN_VALUE when the entry is not in the data. */
    public void getBarBounds(BarEntry e, RectF outputRect) {
        if (data == null || data.getDataSetForEntry(e) == null) {
            outputRect.set(Float.MIN_VALUE, Float.MIN_VALUE, Float.MIN_VALUE, Float.MIN_VALUE);
            return;
        }
        prepare();
        barPixels(e.getX(), e.getY(), outputRect);
    }

    /** Pixel position of the entry's value on the given axis' scale (a pooled point). */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        if (e == null) return null;
        prepare();
        return MPPointF.getInstance(pixelX(e.getX()), pixelY(axis(axis), e.getY()));
    }

    /** Smallest x value inside the plot area. */
    public float getLowestVisibleX() {
        if (!hasData()) return 0f;
        prepare();
        return Math.max(xAxis.getAxisMinimum(), valueX(contentRect.left));
    }

    /** Largest x value inside the plot area. */
    public float getHighestVisibleX() {
        if (!hasData()) return 0f;
        prepare();
        return Math.min(xAxis.getAxisMaximum(), valueX(contentRect.right));
    }

    /* ---- selection ---- */

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (!contentRect.contains(x, y)) return null;
        float xValue = valueX(x);
        float half = data.getBarWidth() / 2f;
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BarDataSet set = data.getDataSetByIndex(i);
            for (BarEntry e : set.getEntries()) {
                float d = Math.abs(e.getX() - xValue);
                if (d <= half && d < bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), pixelX(e.getX()), pixelY(axisLeft, e.getY()), i);
                }
            }
        }
        return best;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        return new float[]{pixelX(h.getX()), pixelY(axisLeft, Math.max(h.getY(), 0f))};
    }

    /* ---- drawing ---- */

    @Override
    protected void drawData(Canvas canvas) {
        if (drawGridBackground) {
            shapePaint.setStyle(Paint.Style.FILL);
            shapePaint.setColor(gridBackgroundColor);
            canvas.drawRect(contentRect, shapePaint);
        }
        drawGridLines(canvas);
        drawBars(canvas);
        drawAxisLines(canvas);
        drawXLabels(canvas);
        drawYLabels(canvas, axisLeft);
        drawYLabels(canvas, axisRight);
        drawValues(canvas);
    }

    private void drawGridLines(Canvas canvas) {
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeWidth(dp(1f) / 2f);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            shapePaint.setColor(xAxis.getGridColor());
            for (float v : xAxis.getLabelValues()) {
                float px = pixelX(v);
                canvas.drawLine(px, contentRect.top, px, contentRect.bottom, shapePaint);
            }
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) continue;
            shapePaint.setColor(axis.getGridColor());
            for (float v : axis.getLabelValues()) {
                float py = pixelY(axis, v);
                canvas.drawLine(contentRect.left, py, contentRect.right, py, shapePaint);
            }
        }
    }

    private void drawBars(Canvas canvas) {
        int save = canvas.save();
        canvas.clipRect(contentRect);
        shapePaint.setStyle(Paint.Style.FILL);
        Highlight h = getHighlighted();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BarDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                barPixels(e.getX(), e.getY(), barRect);
                if (drawBarShadow) {
                    shapePaint.setColor(set.getBarShadowColor());
                    canvas.drawRect(barRect.left, contentRect.top, barRect.right, contentRect.bottom, shapePaint);
                }
                shapePaint.setColor(set.getColor(j));
                canvas.drawRect(barRect, shapePaint);
                if (h != null && h.getDataSetIndex() == i && h.getX() == e.getX() && h.getY() == e.getY()) {
                    shapePaint.setColor(Color.argb(set.getHighLightAlpha(), 0, 0, 0));
                    canvas.drawRect(barRect, shapePaint);
                }
            }
        }
        canvas.restoreToCount(save);
    }

    private void drawAxisLines(Canvas canvas) {
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeWidth(dp(1f));
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            shapePaint.setColor(xAxis.getAxisLineColor());
            XAxis.XAxisPosition p = xAxis.getPosition();
            if (p != XAxis.XAxisPosition.BOTTOM && p != XAxis.XAxisPosition.BOTTOM_INSIDE) {
                canvas.drawLine(contentRect.left, contentRect.top, contentRect.right, contentRect.top, shapePaint);
            }
            if (p != XAxis.XAxisPosition.TOP && p != XAxis.XAxisPosition.TOP_INSIDE) {
                canvas.drawLine(contentRect.left, contentRect.bottom, contentRect.right, contentRect.bottom, shapePaint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            shapePaint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(contentRect.left, contentRect.top, contentRect.left, contentRect.bottom, shapePaint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            shapePaint.setColor(axisRight.getAxisLineColor());
            canvas.drawLine(contentRect.right, contentRect.top, contentRect.right, contentRect.bottom, shapePaint);
        }
    }

    private void drawXLabels(Canvas canvas) {
        if (!xAxis.isEnabled() || !xAxis.isDrawLabelsEnabled()) return;
        applyText(xAxis.getTypeface(), xAxis.getTextSize(), xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float yOff = dp(xAxis.getYOffset());
        XAxis.XAxisPosition p = xAxis.getPosition();
        float[] values = xAxis.getLabelValues();
        for (int i = 0; i < values.length; i++) {
            float px = pixelX(values[i]);
            if (px < contentRect.left - 1f || px > contentRect.right + 1f) continue;
            String label = xAxis.getFormattedLabel(i);
            if (label == null) continue;
            if (p == XAxis.XAxisPosition.BOTTOM || p == XAxis.XAxisPosition.BOTH_SIDED) {
                canvas.drawText(label, px, contentRect.bottom + yOff - fm.ascent, textPaint);
            }
            if (p == XAxis.XAxisPosition.TOP || p == XAxis.XAxisPosition.BOTH_SIDED) {
                canvas.drawText(label, px, contentRect.top - yOff - fm.descent, textPaint);
            }
            if (p == XAxis.XAxisPosition.BOTTOM_INSIDE) {
                canvas.drawText(label, px, contentRect.bottom - yOff - fm.descent, textPaint);
            }
            if (p == XAxis.XAxisPosition.TOP_INSIDE) {
                canvas.drawText(label, px, contentRect.top + yOff - fm.ascent, textPaint);
            }
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        applyText(axis.getTypeface(), axis.getTextSize(), axis.getTextColor());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float xOff = dp(axis.getXOffset());
        float x;
        if (left) {
            textPaint.setTextAlign(outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            x = outside ? contentRect.left - xOff : contentRect.left + xOff;
        } else {
            textPaint.setTextAlign(outside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            x = outside ? contentRect.right + xOff : contentRect.right - xOff;
        }
        float[] values = axis.getLabelValues();
        for (int i = 0; i < values.length; i++) {
            float py = pixelY(axis, values[i]);
            if (py < contentRect.top - 1f || py > contentRect.bottom + 1f) continue;
            canvas.drawText(axis.getFormattedLabel(i), x, py - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }

    private void drawValues(Canvas canvas) {
        if (data.getEntryCount() >= maxVisibleValueCount) return;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BarDataSet set = data.getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled()) continue;
            ValueFormatter formatter = set.getValueFormatter() != null ? set.getValueFormatter() : defaultValueFormatter();
            applyText(set.getValueTypeface(), set.getValueTextSize(), set.getValueTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float gap = dp(4.5f);
            for (BarEntry e : set.getEntries()) {
                barPixels(e.getX(), e.getY(), barRect);
                float cx = barRect.centerX();
                if (cx < contentRect.left || cx > contentRect.right) continue;
                boolean positive = e.getY() >= 0;
                float y;
                if (drawValueAboveBar) {
                    y = positive ? barRect.top - gap - fm.descent : barRect.bottom + gap - fm.ascent;
                } else {
                    y = positive ? barRect.top + gap - fm.ascent : barRect.bottom - gap - fm.descent;
                }
                canvas.drawText(formatter.getBarLabel(e), cx, y, textPaint);
            }
        }
    }

    /** Whole numbers when every value is whole, else one decimal. */
    private ValueFormatter defaultValueFormatter() {
        boolean whole = true;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                if (e.getY() != Math.rint(e.getY())) whole = false;
            }
        }
        final DecimalFormat format = new DecimalFormat(whole ? "#,##0" : "#,##0.0");
        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return format.format(value);
            }
        };
    }
}
