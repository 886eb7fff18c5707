// Stand-in for MPAndroidChart's IAxisValueFormatter (obfuscated com.github.mikephil.charting.e.d):
// turns an axis value into its label.
package com.github.mikephil.charting.e;

import com.github.mikephil.charting.c.a;

public interface d {

    String getFormattedValue(float value, a axis);
}
