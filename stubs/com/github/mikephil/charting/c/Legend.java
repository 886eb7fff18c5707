// Stand-in for MPAndroidChart's Legend: only switched on or off; the stand-in chart draws no legend.
package com.github.mikephil.charting.c;

public class Legend extends ComponentBase {
}
