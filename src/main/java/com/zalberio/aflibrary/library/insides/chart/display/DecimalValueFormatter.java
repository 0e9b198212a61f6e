/*
 * Formats chart values with digit grouping and exactly one decimal place, for both axis labels and
 * value labels.
 */
package com.zalberio.aflibrary.library.insides.chart.display;

import com.github.mikephil.charting.components.XAxis;

import kotlin.jvm.internal.Intrinsics;

import java.text.DecimalFormat;

public final class DecimalValueFormatter extends com.github.mikephil.charting.formatter.ValueFormatter {
    /**
     * Requires at least one integer digit and one fraction digit, so 1234.56 becomes 1,234.6 and 0
     * becomes 0.0; separators follow the default locale.
     */
    private final DecimalFormat format = new DecimalFormat("###,###,###,##0.0");

    @Override // ValueFormatter
    public String getAxisLabel(float f2, com.github.mikephil.charting.components.AxisBase axis) {
        Intrinsics.checkNotNullParameter(axis, "axis");
        if (!(axis instanceof XAxis)) {
            int sign = f2 > 0.0f ? 1 : f2 == 0.0f ? 0 : -1;
        }
        // Every axis, X or not, gets this same pattern.
        String str = this.format.format((double) f2);
        Intrinsics.checkNotNullExpressionValue(str, "{\n                mForma\u2026toDouble())\n            }");
        return str;
    }

    @Override // ValueFormatter
    public String getFormattedValue(float f2) {
        String format = this.format.format((double) f2);
        Intrinsics.checkNotNullExpressionValue(format, "mFormat.format(value.toDouble())");
        return format;
    }
}
