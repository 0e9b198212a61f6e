/*
 * Turns x-axis positions of a bar chart into date labels. It reads the item at that index and
 * reformats its yyyy-MM-dd label according to the statistic type. It follows the same path as the
 * marker text, but it never returns null and drops the year for daily data.
 */
package com.zalberio.aflibrary.library.insides.chart.display;

import com.zalberio.afcommonlibrary.util.DateUtils;
import com.zalberio.aflibrary.library.insides.chart.item.BarChartItem;
import com.zalberio.aflibrary.library.insides.models.StatisticType;

import java.util.ArrayList;

public final class DateAxisFormatter extends com.github.mikephil.charting.formatter.ValueFormatter {
    private final StatisticType statisticType;

    public DateAxisFormatter(StatisticType statisticType, ArrayList<BarChartItem> arrayList) {
        this.statisticType = statisticType;
        this.items = arrayList;
    }

    @Override // ValueFormatter
    public String getFormattedValue(float f2) {
        String label;
        ArrayList<BarChartItem> arrayList = this.items;
        // The float axis value is truncated to an index; a null list or a null label yields an
        // empty label.
        if (!(arrayList == null || (label = arrayList.get((int) f2).getLabel()) == null)) {
            StatisticType statisticType = this.statisticType;
            // Daily gives day and short month only, Monthly gives short month and two-digit year,
            // and Yearly gives the four-digit year. Any other type, or a null result, ends as an
            // empty string.
            String str = statisticType == null ? null : WhenMappings.$SwitchMap$com$zalberio$aflibrary$library$insides$models$StatisticType[statisticType.ordinal()] != 1 ? WhenMappings.$SwitchMap$com$zalberio$aflibrary$library$insides$models$StatisticType[statisticType.ordinal()] != 2 ? WhenMappings.$SwitchMap$com$zalberio$aflibrary$library$insides$models$StatisticType[statisticType.ordinal()] != 3 ? "" : DateUtils.formatDate(label, "yyyy-MM-dd", "yyyy") : DateUtils.formatDate(label, "yyyy-MM-dd", "MMM-yy") : DateUtils.formatDate(label, "yyyy-MM-dd", "d-MMM");
            return str == null ? "" : str;
        }
        return "";
    }

    private final ArrayList<BarChartItem> items;

    /**
     * Same ordinal-to-branch table as in ChartMarkerView; unlisted constants map to 0.
     */
    public static final class WhenMappings {
        public static final int[] $SwitchMap$com$zalberio$aflibrary$library$insides$models$StatisticType;

        static {
            int[] iArr = new int[StatisticType.values().length];
            iArr[StatisticType.Daily.ordinal()] = 1;
            iArr[StatisticType.Monthly.ordinal()] = 2;
            iArr[StatisticType.Yearly.ordinal()] = 3;
            $SwitchMap$com$zalberio$aflibrary$library$insides$models$StatisticType = iArr;
        }
    }
}
