// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components.XAxis), with its
// label position XAxisPosition.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /**
     * Only BOTTOM exists here, unlike MPAndroidChart.
     */
    public enum XAxisPosition {
        BOTTOM
    }

    protected XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
