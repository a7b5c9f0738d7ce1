// Stand-in for the chart library's Transformer (com.github.mikephil.charting.utils): maps chart
// values to view pixels and back, linearly, for one y axis.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Maps values of one axis pair (x, and the y of one axis) onto the content area of the chart. */
public class Transformer {
    private final ViewPortHandler viewPortHandler;
    private float xMin = 0f;
    private float xRange = 1f;
    private float yMin = 0f;
    private float yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /** Sets the value ranges shown on the content area; an empty range counts as 1. */
    public void setRanges(float xMin, float xMax, float yMin, float yMax) {
        this.xMin = xMin;
        this.xRange = xMax - xMin == 0f ? 1f : xMax - xMin;
        this.yMin = yMin;
        this.yRange = yMax - yMin == 0f ? 1f : yMax - yMin;
    }

    public float pixelX(float x) {
        RectF r = viewPortHandler.getContentRect();
        return r.left + (x - xMin) / xRange * r.width();
    }

    public float pixelY(float y) {
        RectF r = viewPortHandler.getContentRect();
        return r.bottom - (y - yMin) / yRange * r.height();
    }

    public float valueX(float pixelX) {
        RectF r = viewPortHandler.getContentRect();
        return r.width() == 0f ? xMin : xMin + (pixelX - r.left) / r.width() * xRange;
    }

    public float valueY(float pixelY) {
        RectF r = viewPortHandler.getContentRect();
        return r.height() == 0f ? yMin : yMin + (r.bottom - pixelY) / r.height() * yRange;
    }
}
