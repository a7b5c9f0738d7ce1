// Stand-in for the chart library's ComponentBase (com.github.mikephil.charting.components): what
// axes, legend and description share.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A part of the chart that can be turned off and has text. */
public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f;
    private int textColor = Color.BLACK;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Text size in dp. */
    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}
