// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components.Legend): only
// switched on or off; the stand-in chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
