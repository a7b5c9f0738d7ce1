// Stand-in for the chart library's Description (com.github.mikephil.charting.components): a text
// drawn in the chart's lower right corner.
package com.github.mikephil.charting.components;

/** Text the chart draws in its lower right corner; empty draws nothing. */
public class Description extends ComponentBase {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
