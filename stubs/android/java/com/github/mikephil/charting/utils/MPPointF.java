/*
 * Stand-in for MPAndroidChart's utils.MPPointF (a float point, with a small pool of reusable instances) (com.github.PhilJay:MPAndroidChart v3, package
 * com.github.mikephil.charting). The library is not served by any registry this build can reach,
 * so this small version holds only what the app's chart screens call (StatisticsChartFragment,
 * ChartMarkerView, DateAxisFormatter, DecimalValueFormatter), doing the real work.
 */
package com.github.mikephil.charting.utils;

import java.util.ArrayDeque;

public class MPPointF {
    private static final int POOL_LIMIT = 32;
    private static final ArrayDeque<MPPointF> POOL = new ArrayDeque<>();

    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** A pooled instance (or a new one) set to x, y; hand it back with recycleInstance. */
    public static MPPointF getInstance(float x, float y) {
        MPPointF p;
        synchronized (POOL) {
            p = POOL.poll();
        }
        if (p == null) return new MPPointF(x, y);
        p.x = x;
        p.y = y;
        return p;
    }

    /** Returns an instance to the pool; the caller must not use it afterwards. */
    public static void recycleInstance(MPPointF instance) {
        if (instance == null) return;
        synchronized (POOL) {
            // Recycling an instance twice is ignored here; the library's pool throws instead.
            if (POOL.size() < POOL_LIMIT && !POOL.contains(instance)) POOL.push(instance);
        }
    }

    @Override
    public String toString() {
        return "MPPointF(" + x + ", " + y + ")";
    }
}
