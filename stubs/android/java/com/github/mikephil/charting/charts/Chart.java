/*
 * Stand-in for MPAndroidChart's charts.Chart (base chart view: data, legend, description, tap selection, marker) (com.github.PhilJay:MPAndroidChart v3, package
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses compute the axis ranges (calcMinMax), the plot area (calculateOffsets, into
 * contentRect) and draw the data; this class draws the rest and turns taps into selections.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T data;
    protected final Description description = new Description();
    protected final Legend legend = new Legend();
    protected final XAxis xAxis = new XAxis();
    protected final RectF contentRect = new RectF();
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MarkerView marker;
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlighted;
    private final String noDataText = "No chart data available.";
    private float downX, downY;

    /**
     * Only the (Context, AttributeSet) constructor exists in this stub, so subclasses can be
     * inflated from layout XML but cannot be built from a Context alone or with a style attribute,
     * as the MPAndroidChart Chart allows.
     */
    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setData(T data) {
        this.data = data;
        this.highlighted = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /**
     * This stub keeps one selection and returns a single Highlight or null, unlike MPAndroidChart,
     * whose getHighlighted() returns an array of Highlight objects.
     */
    public Highlight getHighlighted() {
        return highlighted;
    }

    /** Selects h (null clears); with callListener the listener hears of it. */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = null;
        if (h != null && data != null) e = data.getEntryForHighlight(h);
        highlighted = e == null ? null : h;
        if (callListener && selectionListener != null) {
            if (highlighted == null) selectionListener.onNothingSelected();
            else selectionListener.onValueSelected(e, highlighted);
        }
        invalidate();
    }

    protected boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Axis ranges and label values from the data. */
    protected abstract void calcMinMax();

    /** The plot area, into contentRect. */
    protected abstract void calculateOffsets();

    protected abstract void drawData(Canvas canvas);

    /** The value under a tap, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Pixel position at which the marker for h is drawn. */
    protected abstract float[] getMarkerPosition(Highlight h);

    protected void prepare() {
        if (!hasData()) return;
        calcMinMax();
        calculateOffsets();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            textPaint.setTypeface(null);
            textPaint.setTextSize(dp(12f));
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        prepare();
        drawData(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
        if (marker != null && highlighted != null) {
            Entry e = data.getEntryForHighlight(highlighted);
            if (e != null) {
                float[] pos = getMarkerPosition(highlighted);
                if (pos[0] >= contentRect.left && pos[0] <= contentRect.right
                        && pos[1] >= contentRect.top && pos[1] <= contentRect.bottom) {
                    marker.refreshContent(e, highlighted);
                    marker.draw(canvas, pos[0], pos[1]);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasData()) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    // Any tap that stays within the touch slop always selects or clears a value
                    // here; this stub has no switch like MPAndroidChart's
                    // setHighlightPerTapEnabled to turn tap selection off.
                    prepare();
                    Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
                    // Tapping the selected value again, or empty space, clears the selection.
                    if (h == null || h.equalTo(highlighted)) highlightValue(null, true);
                    else highlightValue(h, true);
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void drawDescription(Canvas canvas) {
        if (!description.isEnabled() || description.getText() == null || description.getText().isEmpty()) return;
        applyText(description.getTypeface(), description.getTextSize(), description.getTextColor());
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.getText(), contentRect.right - dp(description.getXOffset()),
                contentRect.bottom - dp(description.getYOffset()), textPaint);
    }

    protected void applyText(android.graphics.Typeface typeface, float sizeDp, int color) {
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(dp(sizeDp));
        textPaint.setColor(color);
    }

    protected float lineHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /* ---- legend: one colour key per bar colour of each data set, the set's label after its last key ---- */

    private static final class LegendItem {
        final int color;
        final String label;
        float width;

        LegendItem(int color, String label) {
            this.color = color;
            this.label = label;
        }
    }

    private List<LegendItem> legendItems() {
        List<LegendItem> items = new ArrayList<>();
        if (data == null) return items;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            List<Integer> colors = set.getColors();
            int n = Math.max(1, Math.min(colors.size(), set.getEntryCount()));
            for (int j = 0; j < n; j++) {
                items.add(new LegendItem(colors.get(j), j == n - 1 ? set.getLabel() : null));
            }
        }
        return items;
    }

    /** Rows of the legend laid out within maxWidth (one item per row when vertical). */
    private List<List<LegendItem>> legendRows(float maxWidth) {
        applyText(legend.getTypeface(), legend.getTextSize(), legend.getTextColor());
        float form = legend.getForm() == Legend.LegendForm.NONE ? 0f : dp(legend.getFormSize());
        List<List<LegendItem>> rows = new ArrayList<>();
        List<LegendItem> row = new ArrayList<>();
        float rowWidth = 0f;
        for (LegendItem item : legendItems()) {
            item.width = form;
            if (item.label != null && !item.label.isEmpty()) {
                item.width += (form > 0 ? dp(legend.getFormToTextSpace()) : 0f) + textPaint.measureText(item.label);
            }
            float gap = row.isEmpty() ? 0f : dp(legend.getXEntrySpace());
            boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
            if (!row.isEmpty() && (vertical || rowWidth + gap + item.width > maxWidth)) {
                rows.add(row);
                row = new ArrayList<>();
                rowWidth = 0f;
                gap = 0f;
            }
            row.add(item);
            rowWidth += gap + item.width;
        }
        if (!row.isEmpty()) rows.add(row);
        return rows;
    }

    private float rowWidth(List<LegendItem> row) {
        float w = 0f;
        for (int i = 0; i < row.size(); i++) w += (i == 0 ? 0f : dp(legend.getXEntrySpace())) + row.get(i).width;
        return w;
    }

    private float legendRowHeight() {
        return Math.max(lineHeight(), dp(legend.getFormSize()));
    }

    /**
     * Room the legend takes outside the plot area: {left, top, right, bottom} in pixels (all zero
     * when it is off, drawn inside, or centred on that side).
     */
    protected float[] legendExtents() {
        float[] out = new float[4];
        if (!legend.isEnabled() || legend.isDrawInsideEnabled() || !hasData()) return out;
        List<List<LegendItem>> rows = legendRows(getWidth() - 2 * dp(legend.getXOffset()));
        if (rows.isEmpty()) return out;
        if (legend.getOrientation() == Legend.LegendOrientation.HORIZONTAL) {
            float h = rows.size() * legendRowHeight() + dp(legend.getYOffset()) * 2;
            if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) out[1] = h;
            else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) out[3] = h;
        } else {
            float w = 0f;
            for (List<LegendItem> r : rows) w = Math.max(w, rowWidth(r));
            w += dp(legend.getXOffset()) * 2;
            if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) out[0] = w;
            else if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) out[2] = w;
        }
        return out;
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) return;
        RectF area = legend.isDrawInsideEnabled() ? contentRect : new RectF(0, 0, getWidth(), getHeight());
        float xOff = dp(legend.getXOffset());
        float yOff = dp(legend.getYOffset());
        List<List<LegendItem>> rows = legendRows(area.width() - 2 * xOff);
        if (rows.isEmpty()) return;
        float rowHeight = legendRowHeight();
        float total = rows.size() * rowHeight;
        float top;
        switch (legend.getVerticalAlignment()) {
            case TOP:
                top = area.top + yOff;
                break;
            case CENTER:
                top = area.centerY() - total / 2f;
                break;
            default:
                top = area.bottom - yOff - total;
        }
        float form = dp(legend.getFormSize());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (List<LegendItem> row : rows) {
            float width = rowWidth(row);
            float x;
            switch (legend.getHorizontalAlignment()) {
                case RIGHT:
                    x = area.right - xOff - width;
                    break;
                case CENTER:
                    x = area.centerX() - width / 2f;
                    break;
                default:
                    x = area.left + xOff;
            }
            float centerY = top + rowHeight / 2f;
            for (LegendItem item : row) {
                float textX = x;
                if (legend.getForm() != Legend.LegendForm.NONE) {
                    drawForm(canvas, x, centerY, form, item.color);
                    textX = x + form + dp(legend.getFormToTextSpace());
                }
                if (item.label != null && !item.label.isEmpty()) {
                    canvas.drawText(item.label, textX, centerY - (fm.ascent + fm.descent) / 2f, textPaint);
                }
                x += item.width + dp(legend.getXEntrySpace());
            }
            top += rowHeight;
        }
    }

    private void drawForm(Canvas canvas, float x, float centerY, float size, int color) {
        shapePaint.setColor(color);
        shapePaint.setStyle(Paint.Style.FILL);
        switch (legend.getForm()) {
            case EMPTY:
                break;
            case CIRCLE:
                canvas.drawCircle(x + size / 2f, centerY, size / 2f, shapePaint);
                break;
            case LINE:
                shapePaint.setStrokeWidth(dp(3f));
                shapePaint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(x, centerY, x + size, centerY, shapePaint);
                break;
            default: // DEFAULT, SQUARE
                canvas.drawRect(x, centerY - size / 2f, x + size, centerY + size / 2f, shapePaint);
        }
    }
}
