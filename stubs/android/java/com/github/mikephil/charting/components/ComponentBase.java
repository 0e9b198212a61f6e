/*
 * Stand-in for MPAndroidChart's components.ComponentBase (what every chart part has: on/off, text style, offsets) (com.github.PhilJay:MPAndroidChart v3, package
 * com.github.mikephil.charting). The library is not served by any registry this build can reach,
 * so this small version holds only what the app's chart screens call (StatisticsChartFragment,
 * ChartMarkerView, DateAxisFormatter, DecimalValueFormatter), doing the real work.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/** Sizes are kept in dp; the chart turns them into pixels when it draws. */
public abstract class ComponentBase {
    protected boolean enabled = true;
    protected float xOffset = 5f;
    protected float yOffset = 5f;
    protected Typeface typeface;
    protected float textSize = 10f;
    protected int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /** Text size in dp, kept between 6 and 24. */
    public void setTextSize(float size) {
        textSize = Math.max(6f, Math.min(24f, size));
    }

    /**
     * Gives dp; MPAndroidChart's getTextSize gives the value already converted to pixels.
     */
    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getXOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }
}
