// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components.AxisBase): an
// axis's range, labels and lines as the chart code sets them.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * (no comment)
 */
public class AxisBase extends ComponentBase {

    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected int gridColor = Color.LTGRAY;
    protected int axisLineColor = Color.GRAY;
    protected float[] gridDash;
    protected IAxisValueFormatter formatter;
    protected float minimum = Float.NaN;
    protected float maximum = Float.NaN;
    protected int labelCount = 6;

    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    public void setDrawAxisLine(boolean draw) {
        drawAxisLine = draw;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        // Keeps the three numbers only, where the library builds a DashPathEffect from the line
        // and space lengths and the phase.
        gridDash = new float[] {lineLength, spaceLength, phase};
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setAxisMinimum(float min) {
        minimum = min;
    }

    public void setAxisMaximum(float max) {
        maximum = max;
    }

    public void setLabelCount(int count) {
        // The count is kept as given, while the library clamps it to between 2 and 25.
        labelCount = count;
    }

    public float getMinimum() {
        return minimum;
    }

    public float getMaximum() {
        return maximum;
    }

    public int getLabelCount() {
        return labelCount;
    }

    /** The label of a value: the formatter's, or the value itself. */
    public String getLabel(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this) : String.valueOf(value);
    }
}
