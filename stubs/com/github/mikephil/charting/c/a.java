// Stand-in for MPAndroidChart's AxisBase (obfuscated com.github.mikephil.charting.c.a): an axis's
// range, labels and lines as the chart code sets them.
package com.github.mikephil.charting.c;

import android.graphics.Color;

import com.github.mikephil.charting.e.d;

public class a extends ComponentBase {

    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected int gridColor = Color.LTGRAY;
    protected int axisLineColor = Color.GRAY;
    protected float[] gridDash;
    protected d formatter;
    protected float minimum = Float.NaN;
    protected float maximum = Float.NaN;
    protected int labelCount = 6;

    /** setDrawGridLines */
    public void a(boolean draw) {
        drawGridLines = draw;
    }

    /** setDrawAxisLine */
    public void c(boolean draw) {
        drawAxisLine = draw;
    }

    /** setGridColor */
    public void a(int color) {
        gridColor = color;
    }

    /** setAxisLineColor */
    public void b(int color) {
        axisLineColor = color;
    }

    /** enableGridDashedLine */
    public void a(float lineLength, float spaceLength, float phase) {
        gridDash = new float[] {lineLength, spaceLength, phase};
    }

    /** setValueFormatter */
    public void a(d formatter) {
        this.formatter = formatter;
    }

    /** setAxisMinimum */
    public void a(float min) {
        minimum = min;
    }

    /** setAxisMaximum */
    public void b(float max) {
        maximum = max;
    }

    /** setLabelCount */
    public void c(int count) {
        labelCount = count;
    }

    public boolean isDrawGridLines() {
        return drawGridLines;
    }

    public boolean isDrawAxisLine() {
        return drawAxisLine;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public float[] getGridDash() {
        return gridDash;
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
        return formatter != null ? formatter.a(value, this) : String.valueOf(value);
    }
}
