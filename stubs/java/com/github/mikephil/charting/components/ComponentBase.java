package com.github.mikephil.charting.components;

/**
 * Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting), written from its callers in this app:
 * what a chart's legend and axes share: whether they are drawn, and their text size (in dp).
 */
public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
