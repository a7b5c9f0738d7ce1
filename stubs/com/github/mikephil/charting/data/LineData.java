// Stand-in for the chart library's LineData (com.github.mikephil.charting.data): the data sets
// shown by one chart, in drawing order.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/** The data sets of a line chart; a set's index here is its index in highlights. */
public class LineData {
    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** The set at index, or null when there is none. */
    public LineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }
}
