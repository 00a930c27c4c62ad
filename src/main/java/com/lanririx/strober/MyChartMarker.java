package com.lanririx.strober;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

// The marker the result chart shows at the highlighted point: the point's value with one
// decimal, centred above the point.
public class MyChartMarker extends MarkerView {
    private final TextView markerText;

    public MyChartMarker(Context context, int layoutResource) {
        super(context, layoutResource);
        markerText = findViewById(R.id.marker_textView);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // %.1f follows the default locale, so some locales show a decimal comma here.
        markerText.setText(String.format("%.1f", e.getY()));
        // The text is set first, so the parent's refresh measures and lays out the marker with the
        // new value.
        super.refreshContent(e, highlight);
        // Width and height are current only after that layout. For an 80x40 marker the offset is
        // (-40, -40): centred and just above the point.
        setOffset(-getWidth() / 2f, -getHeight());
    }
}
