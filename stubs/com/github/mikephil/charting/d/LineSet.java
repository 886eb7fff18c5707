// Stand-in for MPAndroidChart's ILineDataSet: what every line data set keeps and the chart draws.
package com.github.mikephil.charting.d;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class LineSet {

    protected final List<i> entries = new ArrayList<>();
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

    public List<i> getEntries() {
        return entries;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
