// Stand-in for the chart library's LineDataSet (com.github.mikephil.charting.data): the entries of
// one line and how the line is drawn, kept as values that the stand-in LineChart draws from.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One line of a chart: its entries (in the order given) and its style. */
public class LineDataSet {

    /** How the points are joined. */
    public enum Mode {
        /** Curves that leave and reach each point horizontally. */
        HORIZONTAL_BEZIER
    }

    private final List<Entry> entries;
    /** Name of the line, kept for a legend (the stand-in draws none). */
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;
    private IValueFormatter valueFormatter;
    private List<Integer> circleColors = Collections.singletonList(Color.rgb(140, 234, 255));
    private boolean drawCircles = true;
    private boolean drawValues = true;
    private float lineWidth = 1f;
    private boolean highlightEnabled = true;
    private boolean drawVerticalHighlightIndicator = true;
    private boolean drawHorizontalHighlightIndicator = true;
    private int highLightColor = Color.rgb(255, 187, 115);
    private float highlightLineWidth = 0.5f;
    private Mode mode;
    private Drawable fillDrawable;
    private boolean drawFilled = false;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    /**
     * The entry whose x is nearest to xValue; among entries at that x, the one whose y is nearest
     * to closestToY. Null for an empty set.
     */
    public Entry getEntryForXValue(float xValue, float closestToY) {
        Entry best = null;
        for (Entry e : entries) {
            if (best == null) {
                best = e;
                continue;
            }
            float dx = Math.abs(e.getX() - xValue);
            float bestDx = Math.abs(best.getX() - xValue);
            if (dx < bestDx || (dx == bestDx && Math.abs(e.getY() - closestToY) < Math.abs(best.getY() - closestToY))) {
                best = e;
            }
        }
        return best;
    }

    public float getXMin() {
        float v = Float.POSITIVE_INFINITY;
        for (Entry e : entries) v = Math.min(v, e.getX());
        return v;
    }

    public float getXMax() {
        float v = Float.NEGATIVE_INFINITY;
        for (Entry e : entries) v = Math.max(v, e.getX());
        return v;
    }

    public float getYMin() {
        float v = Float.POSITIVE_INFINITY;
        for (Entry e : entries) v = Math.min(v, e.getY());
        return v;
    }

    public float getYMax() {
        float v = Float.NEGATIVE_INFINITY;
        for (Entry e : entries) v = Math.max(v, e.getY());
        return v;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    /** Text size of the value labels, in dp. */
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(IValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public List<Integer> getCircleColors() {
        return circleColors;
    }

    public void setCircleColors(List<Integer> colors) {
        this.circleColors = colors;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    /** Width of the line, in dp. */
    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    /** Turns both highlight lines on or off. */
    public void setDrawHighlightIndicators(boolean enabled) {
        this.drawVerticalHighlightIndicator = enabled;
        this.drawHorizontalHighlightIndicator = enabled;
    }

    public boolean isVerticalHighlightIndicatorEnabled() {
        return drawVerticalHighlightIndicator;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        this.drawVerticalHighlightIndicator = enabled;
    }

    public boolean isHorizontalHighlightIndicatorEnabled() {
        return drawHorizontalHighlightIndicator;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        this.drawHorizontalHighlightIndicator = enabled;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    /** Width of the highlight lines, in dp. */
    public float getHighlightLineWidth() {
        return highlightLineWidth;
    }

    public void setHighlightLineWidth(float width) {
        this.highlightLineWidth = width;
    }

    /** Null joins the points with straight lines. */
    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    public void setFillDrawable(Drawable drawable) {
        this.fillDrawable = drawable;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setDrawFilled(boolean enabled) {
        this.drawFilled = enabled;
    }
}
