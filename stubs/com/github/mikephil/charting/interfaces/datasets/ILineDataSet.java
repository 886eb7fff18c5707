// Stand-in for MPAndroidChart's ILineDataSet
// (com.github.mikephil.charting.interfaces.datasets.ILineDataSet, an interface there): what every
// line data set keeps and the chart draws.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

public class ILineDataSet {

    protected final List<Entry> entries = new ArrayList<>();
    protected String label;
    protected int color = Color.rgb(140, 234, 255);
    protected float lineWidth = 1f;
    protected boolean drawCircles = true;
    protected boolean drawValues = true;
    protected boolean drawFilled;
    protected int fillColor = Color.rgb(140, 234, 255);
    protected Drawable fillDrawable;

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawValues(boolean draw) {
        drawValues = draw;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setDrawCircles(boolean draw) {
        drawCircles = draw;
    }

    public void setLineWidth(float width) {
        // Stored as given; the library clamps the width to between 0 and 10 and converts it from
        // dp to pixels.
        lineWidth = width;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
