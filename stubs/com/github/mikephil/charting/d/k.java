// Stand-in for MPAndroidChart's LineDataSet (obfuscated com.github.mikephil.charting.d.k):
// a line through the entries given, with its look.
package com.github.mikephil.charting.d;

import android.graphics.Color;

import java.util.List;

public class k extends LineSet {

    private int circleColor = Color.rgb(140, 234, 255);
    private float circleRadius = 4f;
    private boolean drawCircleHole = true;
    private float circleHoleRadius = 2f;
    private float[] dash;

    public k(List<i> entries, String label) {
        this.entries.addAll(entries);
        this.label = label;
    }

    /** setDrawCircles */
    public void b(boolean draw) {
        drawCircles = draw;
    }

    /** setLineWidth */
    public void e(float width) {
        lineWidth = width;
    }

    /** setDrawFilled */
    public void d(boolean filled) {
        drawFilled = filled;
    }

    /** setFillColor */
    public void g(int color) {
        fillColor = color;
    }

    /** setCircleColor */
    public void f(int color) {
        circleColor = color;
    }

    /** setCircleRadius */
    public void c(float radius) {
        circleRadius = radius;
    }

    /** setDrawCircleHole */
    public void c(boolean draw) {
        drawCircleHole = draw;
    }

    /** setCircleHoleRadius */
    public void d(float radius) {
        circleHoleRadius = radius;
    }

    /** enableDashedLine */
    public void a(float lineLength, float spaceLength, float phase) {
        dash = new float[] {lineLength, spaceLength, phase};
    }
}
