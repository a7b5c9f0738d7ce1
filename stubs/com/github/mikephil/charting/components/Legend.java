// Stand-in for the chart library's Legend (com.github.mikephil.charting.components). The stand-in
// chart keeps only whether it is enabled.
package com.github.mikephil.charting.components;

/** The chart's legend. */
public class Legend extends ComponentBase {
}
