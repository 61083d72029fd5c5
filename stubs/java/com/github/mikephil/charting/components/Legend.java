package com.github.mikephil.charting.components;

/**
 * Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting), written from its callers in this app:
 * the chart's legend (the data set's label under the chart).
 */
public class Legend extends ComponentBase {
}
