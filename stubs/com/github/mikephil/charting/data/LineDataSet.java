// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data.LineDataSet):
// a line through the entries given, with its look.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends ILineDataSet {

    private int circleColor = Color.rgb(140, 234, 255);
    private float circleRadius = 4f;
    private boolean drawCircleHole = true;
    private float circleHoleRadius = 2f;
    private float[] dash;

    public LineDataSet(List<Entry> entries, String label) {
        // Copies the entries and throws on a null list, while the library's data set keeps the
        // list it is given and uses an empty one for null.
        this.entries.addAll(entries);
        this.label = label;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setDrawCircleHole(boolean draw) {
        drawCircleHole = draw;
    }

    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = radius;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[] {lineLength, spaceLength, phase};
    }
}
