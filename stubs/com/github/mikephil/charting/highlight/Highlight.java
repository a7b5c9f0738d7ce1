// Stand-in for the chart library's Highlight (com.github.mikephil.charting.highlight): a selected
// point of one data set, with the pixel position the chart last drew it at.
package com.github.mikephil.charting.highlight;

/** A highlighted value: x and y of the entry and the index of its data set in the chart data. */
public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;
    private float drawX;
    private float drawY;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    /** Pixel x at which the chart drew this highlight. */
    public float getDrawX() {
        return drawX;
    }

    /** Pixel y at which the chart drew this highlight. */
    public float getDrawY() {
        return drawY;
    }

    /** Set by the chart when it places the highlight. */
    public void setDraw(float x, float y) {
        this.drawX = x;
        this.drawY = y;
    }
}
