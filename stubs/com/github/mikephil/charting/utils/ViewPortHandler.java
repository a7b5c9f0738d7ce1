// Stand-in for the chart library's ViewPortHandler (com.github.mikephil.charting.utils): holds the
// rectangle of the chart view in which the data is drawn.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The content area of a chart, in view pixels; the chart sets it on every draw. */
public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    /** Sets the content area. */
    public void setContent(float left, float top, float right, float bottom) {
        contentRect.set(left, top, right, bottom);
    }

    public RectF getContentRect() {
        return contentRect;
    }
}
