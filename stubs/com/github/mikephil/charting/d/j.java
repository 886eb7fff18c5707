// Stand-in for MPAndroidChart's LineData (obfuscated com.github.mikephil.charting.d.j): the sets
// a line chart draws.
package com.github.mikephil.charting.d;

import java.util.ArrayList;
import java.util.List;

public class j {

    private final List<LineSet> dataSets = new ArrayList<>();

    public void addDataSet(LineSet set) {
        dataSets.add(set);
    }

    public List<LineSet> getDataSets() {
        return dataSets;
    }
}
