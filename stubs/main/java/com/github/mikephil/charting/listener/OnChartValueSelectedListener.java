// Stand-in for the chart library (com.github.mikephil.charting): told when a point of the chart
// is selected (by a tap or highlightValue), or when nothing could be.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
