/*
 * Stand-in for MPAndroidChart's data.BarDataSet (the bars of one series) (com.github.PhilJay:MPAndroidChart v3, package
 * com.github.mikephil.charting). The library is not served by any registry this build can reach,
 * so this small version holds only what the app's chart screens call (StatisticsChartFragment,
 * ChartMarkerView, DateAxisFormatter, DecimalValueFormatter), doing the real work.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    private final int barShadowColor = Color.rgb(215, 215, 215);
    private final int highLightAlpha = 120;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public int getBarShadowColor() {
        return barShadowColor;
    }

    /** Alpha (0-255) of the dark overlay drawn over a highlighted bar. */
    public int getHighLightAlpha() {
        return highLightAlpha;
    }
}
