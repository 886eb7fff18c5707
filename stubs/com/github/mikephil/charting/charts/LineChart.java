// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts.LineChart): a view
// that keeps the LineData given and draws each set as a plain line in its colour, with the axis
// labels from the axes' formatters, or its no-data text while it has no data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private LineData data;
    private String description;
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    public void setTouchEnabled(boolean enabled) {
        // Only stored: this stub handles no touch at all, whereas in MPAndroidChart touch drives
        // highlighting, dragging and zooming.
        touchEnabled = enabled;
    }

    /**
     * The legend is never drawn here; MPAndroidChart draws it while it is enabled, the default.
     */
    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /**
     * The right axis is never drawn or used for scaling here; MPAndroidChart draws it by default.
     */
    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = 10 * getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        if (data == null) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // Plot area, with room for the left labels and the bottom labels.
        float left = textSize * 4, top = textSize, right = getWidth() - textSize * 2, bottom = getHeight() - textSize * 2;
        float[] xRange = range(xAxis, true);
        // The raw data range, without the space MPAndroidChart's y axis leaves above and below the
        // data by default.
        float[] yRange = range(axisLeft, false);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            // Draws getLabelCount() + 1 evenly split labels; MPAndroidChart rounds the step to a
            // tidy interval unless the count is forced.
            for (int n = 0; n <= axisLeft.getLabelCount(); n++) {
                float value = yRange[0] + (yRange[1] - yRange[0]) * n / axisLeft.getLabelCount();
                float y = bottom - (bottom - top) * n / axisLeft.getLabelCount();
                canvas.drawText(axisLeft.getLabel(value), left - textSize / 2, y + textSize / 3, paint);
            }
        }
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            for (int n = 0; n <= xAxis.getLabelCount(); n++) {
                float value = xRange[0] + (xRange[1] - xRange[0]) * n / xAxis.getLabelCount();
                float x = left + (right - left) * n / xAxis.getLabelCount();
                canvas.drawText(xAxis.getLabel(value), x, bottom + textSize * 1.5f, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (int n = 0; n < set.getEntries().size(); n++) {
                float x = left + (right - left) * (set.getEntries().get(n).getX() - xRange[0]) / (xRange[1] - xRange[0]);
                float y = bottom - (bottom - top) * (set.getEntries().get(n).getY() - yRange[0]) / (yRange[1] - yRange[0]);
                if (n == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(path, paint);
        }
        if (description != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, bottom - textSize / 2, paint);
        }
    }

    /** The axis's range: its minimum and maximum where set, else the data's. */
    private float[] range(AxisBase axis, boolean x) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                min = Math.min(min, x ? entry.getX() : entry.getY());
                max = Math.max(max, x ? entry.getX() : entry.getY());
            }
        }
        if (!Float.isNaN(axis.getMinimum())) {
            min = axis.getMinimum();
        }
        if (!Float.isNaN(axis.getMaximum())) {
            max = axis.getMaximum();
        }
        if (min >= max) {
            max = min + 1;
        }
        return new float[] {min, max};
    }
}
