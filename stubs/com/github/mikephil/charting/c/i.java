// Stand-in for MPAndroidChart's YAxis (obfuscated com.github.mikephil.charting.c.i).
package com.github.mikephil.charting.c;

public class i extends a {
}
