/*
 * Shows a popup label over a highlighted bar chart entry, built from the chart_marker_view layout.
 * The entry's x value is used as an index into the bar item list. That item's label is read as a
 * yyyy-MM-dd date, reformatted by statistic type and paired with the entry's y value cast to int.
 * getOffset then places the popup centred above the touched point.
 */
package com.zalberio.aflibrary.library.insides.chart.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalberio.afcommonlibrary.util.DateUtils;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.library.insides.chart.item.BarChartItem;
import com.zalberio.aflibrary.library.insides.models.StatisticType;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

@SuppressLint({"ViewConstructor"})
public final class ChartMarkerView extends MarkerView {
    private final TextView contentText;
    // Must be the same item list the chart was built from, so entry x positions line up with its
    // indices; may be null, in which case the text is left unchanged.
    private final ArrayList<BarChartItem> list;
    private final StatisticType statisticType;

    public ChartMarkerView(Context context, StatisticType statisticType, ArrayList<BarChartItem> arrayList) {
        super(context, R.layout.chart_marker_view);
        this.statisticType = statisticType;
        this.list = arrayList;
        View findViewById = findViewById(R.id.tvContent);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.tvContent)");
        this.contentText = (TextView) findViewById;
    }

    @Override
    public void refreshContent(Entry entry, com.github.mikephil.charting.highlight.Highlight highlight) {
        String label;
        Intrinsics.checkNotNullParameter(entry, "e");
        Intrinsics.checkNotNullParameter(highlight, "highlight");
        ArrayList<BarChartItem> arrayList = this.list;
        // Casting x truncates, so an x of 2.0 reads item 2, and an x outside the list throws. A
        // null list or null label skips the text update, but the base marker is still refreshed.
        if (!(arrayList == null || (label = arrayList.get((int) entry.getX()).getLabel()) == null)) {
            StatisticType statisticType = this.statisticType;
            // Daily shows day, short month and two-digit year; Monthly shows short month and
            // two-digit year; Yearly shows the four-digit year. A null type gives null.
            String str = statisticType == null ? null : WhenMappings.$SwitchMap$com$zalberio$aflibrary$library$insides$models$StatisticType[statisticType.ordinal()] != 1 ? WhenMappings.$SwitchMap$com$zalberio$aflibrary$library$insides$models$StatisticType[statisticType.ordinal()] != 2 ? WhenMappings.$SwitchMap$com$zalberio$aflibrary$library$insides$models$StatisticType[statisticType.ordinal()] != 3 ? null : DateUtils.formatDate(label, "yyyy-MM-dd", "yyyy") : DateUtils.formatDate(label, "yyyy-MM-dd", "MMM-yy") : DateUtils.formatDate(label, "yyyy-MM-dd", "d-MMM-yy");
            this.contentText.setText(str + ": " + ((int) entry.getY()));
        }
        super.refreshContent(entry, highlight);
    }

    @Override
    public com.github.mikephil.charting.utils.MPPointF getOffset() {
        // Width 120 and height 40 give (-60, -40), putting the popup's bottom centre on the point;
        // odd widths round toward zero.
        return new com.github.mikephil.charting.utils.MPPointF(-(getWidth() / 2), -getHeight());
    }

    // Maps each StatisticType ordinal to a branch number; any other constant stays 0 and matches
    // no branch.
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
