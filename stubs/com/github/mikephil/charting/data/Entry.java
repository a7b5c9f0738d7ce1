// Stand-in for the chart library's Entry (com.github.mikephil.charting.data): one data point with
// an optional attached object.
package com.github.mikephil.charting.data;

/** A point (x, y) of a data set; data is any object the caller attaches to it. */
public class Entry {
    private final float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
