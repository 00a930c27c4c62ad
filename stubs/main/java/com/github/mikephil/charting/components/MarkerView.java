// Stand-in for the chart library (com.github.mikephil.charting): the base of a chart marker, a
// view inflated from a layout that LineChart draws at the highlighted point while markers are
// on. Subclasses fill it in refreshContent and call super.refreshContent, which measures and
// lays it out; setOffset moves it relative to the point. It is kept inside the chart.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MarkerView extends RelativeLayout {
    private LineChart chart;
    private float offsetX;
    private float offsetY;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(LineChart chart) {
        this.chart = chart;
    }

    public LineChart getChartView() {
        return chart;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void refreshContent(Entry e, Highlight highlight) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    // Draws the marker at (posX, posY) on the chart's canvas, moved by the offset.
    public void draw(Canvas canvas, float posX, float posY) {
        float left = posX + offsetX;
        float top = posY + offsetY;
        if (chart != null) {
            left = Math.max(0f, Math.min(left, chart.getWidth() - getWidth()));
            top = Math.max(0f, Math.min(top, chart.getHeight() - getHeight()));
        }
        int saved = canvas.save();
        canvas.translate(left, top);
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
