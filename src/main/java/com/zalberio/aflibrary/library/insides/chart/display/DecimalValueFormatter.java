package com.zalberio.aflibrary.library.insides.chart.display;

import d.b.b.a.c.i_2;

import kotlin.jvm.internal.Intrinsics;

import java.text.DecimalFormat;

public final class DecimalValueFormatter extends d.b.b.a.e.c_2 {
    /**
     * Always one decimal place with grouping, e.g. 1234567.0 becomes "1,234,567.0" in a locale
     * using comma grouping.
     */
    private final DecimalFormat format = new DecimalFormat("###,###,###,##0.0");

    @Override // d.b.b.a.e.c_2
    public String a(float f2, d.b.b.a.c.a axis) {
        Intrinsics.checkNotNullParameter(axis, "axis");
        if (!(axis instanceof i_2)) {
            // The sign is computed but never read; every axis gets the same format below.
            int sign = f2 > 0.0f ? 1 : f2 == 0.0f ? 0 : -1;
        }
        String str = this.format.format((double) f2);
        Intrinsics.checkNotNullExpressionValue(str, "{\n                mForma\u2026toDouble())\n            }");
        return str;
    }

    @Override // d.b.b.a.e.c_2
    public String d(float f2) {
        String format = this.format.format((double) f2);
        Intrinsics.checkNotNullExpressionValue(format, "mFormat.format(value.toDouble())");
        return format;
    }
}
