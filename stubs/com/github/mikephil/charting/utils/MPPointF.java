// Stand-in for the chart library's point type (com.github.mikephil.charting.utils.MPPointF): a plain x/y pair.
package com.github.mikephil.charting.utils;

/** A point in pixels, used by markers for their drawing offset. */
public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
