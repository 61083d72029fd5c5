package com.github.mikephil.charting.components;

/**
 * Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting), written from its callers in this app:
 * a y axis: its lowest value (the data's lowest, or 0, unless set), how many labels it shows and the
 * smallest step between two labels when granularity is on.
 */
public class YAxis extends ComponentBase {
    private Float axisMinValue;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private int labelCount = 5;

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public Float getAxisMinValue() {
        return axisMinValue;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    /** The callers pass force false: the granularity may still thin the labels out. */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }
}
