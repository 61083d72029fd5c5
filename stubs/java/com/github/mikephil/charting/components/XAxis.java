package com.github.mikephil.charting.components;

/**
 * Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting), written from its callers in this app:
 * the x axis: where its labels are drawn and how many are skipped between two drawn ones.
 */
public class XAxis extends ComponentBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private int labelsToSkip;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public void setLabelsToSkip(int count) {
        labelsToSkip = count;
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }
}
