// Stand-in for the chart library (com.github.mikephil.charting): a View that draws a LineData
// as lines over the whole data range (no zoom or scroll, so the visible x range is the data's),
// with axes, labels and grid lines. A tap (on release) selects the entry nearest in x over all
// sets, highlightValue(x, set) the entry of that set nearest to x; either tells the listener,
// and while markers are on the marker is drawn at the highlighted point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.Locale;

/**
 * Draws each data set as a straight or cubic path inside a content rectangle that layoutContent()
 * recomputes before every draw and every tap; the y range is widened by 5% of its span on each
 * side, and ticks fall on a 1, 2 or 5 step from niceStep(). A single x value or a flat y range is
 * widened by one unit each way, so one entry lands in the middle. Unlike the library, the
 * description is never drawn. A tap on the already highlighted point selects it again and calls
 * onValueSelected, where the library clears the highlight.
 */
public class LineChart extends View {
    private static final float CIRCLE_RADIUS_DP = 4f;
    private static final float AXIS_TEXT_SP = 10f;
    private static final int GRID_COLOR = Color.rgb(200, 200, 200);
    private static final int AXIS_LINE_COLOR = Color.GRAY;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();

    private LineData data;
    private OnChartValueSelectedListener listener;
    private MarkerView marker;
    private boolean drawMarkers = true;
    private Highlight highlight;
    private Entry highlightedEntry;

    private boolean drawGridBackground = true;
    private boolean drawBorders;
    private boolean touchEnabled = true;
    // Stored only: this chart always shows the whole data and neither drags nor zooms.
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;

    // The ranges mapped onto the content rectangle, set by layoutContent().
    private float minX, maxX, minY, maxY;
    private float xStep, yStep;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        highlightedEntry = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
        invalidate();
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
        invalidate();
    }

    public boolean isDrawMarkersEnabled() {
        return drawMarkers;
    }

    public float getXChartMin() {
        return data == null ? 0f : data.getXMin();
    }

    public float getXChartMax() {
        return data == null ? 0f : data.getXMax();
    }

    public float getYChartMin() {
        return data == null ? 0f : data.getYMin();
    }

    public float getYChartMax() {
        return data == null ? 0f : data.getYMax();
    }

    public float getLowestVisibleX() {
        return getXChartMin();
    }

    public float getHighestVisibleX() {
        return getXChartMax();
    }

    // Highlights the entry of data set dataSetIndex whose x is nearest to x and tells the
    // listener; with no such set or entry, clears the highlight and tells it nothing is selected.
    public void highlightValue(float x, int dataSetIndex) {
        ILineDataSet set = data == null ? null : data.getDataSetByIndex(dataSetIndex);
        Entry best = null;
        if (set != null) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) {
                    best = e;
                }
            }
        }
        select(best, dataSetIndex);
    }

    private void select(Entry entry, int dataSetIndex) {
        if (entry == null) {
            highlight = null;
            highlightedEntry = null;
        } else {
            highlight = new Highlight(entry.getX(), entry.getY(), dataSetIndex);
            highlightedEntry = entry;
        }
        invalidate();
        if (listener == null) {
            return;
        }
        if (entry == null) {
            listener.onNothingSelected();
        } else {
            listener.onValueSelected(entry, highlight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            selectNearest(event.getX(), event.getY());
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // Picks the entry nearest to the tap in x over all sets (nearest in y among equals).
    private void selectNearest(float touchX, float touchY) {
        if (data == null) {
            select(null, -1);
            return;
        }
        layoutContent();
        Entry best = null;
        int bestSet = -1;
        float bestDx = 0f, bestDy = 0f;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = Math.abs(toPixelX(e.getX()) - touchX);
                float dy = Math.abs(toPixelY(e.getY()) - touchY);
                if (best == null || dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = e;
                    bestSet = s;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        select(best, bestSet);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float toPixelX(float x) {
        return content.left + (x - minX) / (maxX - minX) * content.width();
    }

    private float toPixelY(float y) {
        return content.bottom - (y - minY) / (maxY - minY) * content.height();
    }

    // Sets the mapped ranges (the data's, y with a margin) and the content rectangle, leaving
    // room for the axis labels.
    private void layoutContent() {
        minX = getXChartMin();
        maxX = getXChartMax();
        if (maxX <= minX) {
            minX -= 1f;
            maxX += 1f;
        }
        float margin = (getYChartMax() - getYChartMin()) * 0.05f;
        minY = getYChartMin() - margin;
        maxY = getYChartMax() + margin;
        if (maxY <= minY) {
            minY -= 1f;
            maxY += 1f;
        }
        xStep = niceStep(maxX - minX);
        yStep = niceStep(maxY - minY);

        paint.setTextSize(sp(AXIS_TEXT_SP));
        float pad = dp(8f);
        float labelWidth = Math.max(paint.measureText(format(minY, yStep)), paint.measureText(format(maxY, yStep))) + dp(4f);
        float labelHeight = paint.getTextSize() + dp(4f);
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        boolean xOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        content.set(
                pad + (showsLabels(axisLeft) ? labelWidth : 0f),
                pad + (xLabels && xOnTop ? labelHeight : 0f),
                getWidth() - pad - (showsLabels(axisRight) ? labelWidth : 0f),
                getHeight() - pad - (xLabels && !xOnTop ? labelHeight : 0f));
    }

    private static boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    // A 1, 2 or 5 times a power of ten step giving about five labels over span.
    private static float niceStep(float span) {
        double raw = span / 5.0;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / magnitude;
        double nice = norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10;
        return (float) (nice * magnitude);
    }

    private static String format(float value, float step) {
        int decimals = step >= 1f ? 0 : (int) Math.ceil(-Math.log10(step));
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        layoutContent();

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawXAxis(canvas);
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1f));
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }

        for (int s = 0; s < data.getDataSetCount(); s++) {
            drawDataSet(canvas, data.getDataSetByIndex(s));
        }

        if (drawMarkers && marker != null && highlightedEntry != null) {
            marker.refreshContent(highlightedEntry, highlight);
            marker.draw(canvas, toPixelX(highlightedEntry.getX()), toPixelY(highlightedEntry.getY()));
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean onTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float axisY = onTop ? content.top : content.bottom;
        paint.setStrokeWidth(dp(1f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (float v = (float) Math.ceil(minX / xStep) * xStep; v <= maxX + xStep * 1e-3f; v += xStep) {
            float px = toPixelX(v);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(GRID_COLOR);
                canvas.drawLine(px, content.top, px, content.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setColor(xAxis.getTextColor());
                float textY = onTop ? axisY - dp(4f) : axisY + dp(4f) + paint.getTextSize();
                canvas.drawText(format(v, xStep), px, textY, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(AXIS_LINE_COLOR);
            canvas.drawLine(content.left, axisY, content.right, axisY, paint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float axisX = left ? content.left : content.right;
        paint.setStrokeWidth(dp(1f));
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float v = (float) Math.ceil(minY / yStep) * yStep; v <= maxY + yStep * 1e-3f; v += yStep) {
            float py = toPixelY(v);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(GRID_COLOR);
                canvas.drawLine(content.left, py, content.right, py, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setColor(axis.getTextColor());
                float textX = left ? axisX - dp(4f) : axisX + dp(4f);
                canvas.drawText(format(v, yStep), textX, py + paint.getTextSize() / 3f, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(AXIS_LINE_COLOR);
            canvas.drawLine(axisX, content.top, axisX, content.bottom, paint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        path.reset();
        float prevX = 0f, prevY = 0f;
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float px = toPixelX(e.getX());
            float py = toPixelY(e.getY());
            if (i == 0) {
                path.moveTo(px, py);
            } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                float half = (px - prevX) / 2f;
                path.cubicTo(prevX + half, prevY, px - half, py, px, py);
            } else {
                path.lineTo(px, py);
            }
            prevX = px;
            prevY = py;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float px = toPixelX(e.getX());
            float py = toPixelY(e.getY());
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, dp(CIRCLE_RADIUS_DP), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(px, py, dp(set.getCircleHoleRadius()), paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getColor());
                paint.setTextSize(sp(set.getValueTextSize()));
                canvas.drawText(String.format(Locale.US, "%.1f", e.getY()), px, py - dp(CIRCLE_RADIUS_DP + 2f), paint);
                paint.setTextSize(sp(AXIS_TEXT_SP));
            }
        }
    }
}
