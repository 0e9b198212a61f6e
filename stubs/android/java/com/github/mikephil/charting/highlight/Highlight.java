/*
 * Stand-in for MPAndroidChart's highlight.Highlight (a selected value and where it is drawn) (com.github.PhilJay:MPAndroidChart v3, package
 * com.github.mikephil.charting). The library is not served by any registry this build can reach,
 * so this small version holds only what the app's chart screens call (StatisticsChartFragment,
 * ChartMarkerView, DateAxisFormatter, DecimalValueFormatter), doing the real work.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final float y;
    private final float xPx;
    private final float yPx;
    private final int dataSetIndex;

    public Highlight(float x, float y, float xPx, float yPx, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.xPx = xPx;
        this.yPx = yPx;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getXPx() {
        return xPx;
    }

    public float getYPx() {
        return yPx;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    /** Same value of the same data set. */
    public boolean equalTo(Highlight h) {
        // This stub also needs an equal y; the library's equalTo does not compare y.
        return h != null && h.x == x && h.y == y && h.dataSetIndex == dataSetIndex;
    }

    @Override
    public String toString() {
        return "Highlight, x: " + x + ", y: " + y + ", dataSetIndex: " + dataSetIndex;
    }
}
