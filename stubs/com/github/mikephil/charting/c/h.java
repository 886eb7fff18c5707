// Stand-in for MPAndroidChart's XAxis (obfuscated com.github.mikephil.charting.c.h), with its
// label position h.a (XAxisPosition).
package com.github.mikephil.charting.c;

public class h extends a {

    /** XAxisPosition */
    public enum a {
        BOTTOM
    }

    protected a position = a.BOTTOM;

    public void setPosition(a position) {
        this.position = position;
    }
}
