// Stand-in for MPAndroidChart's Utils (obfuscated com.github.mikephil.charting.j.h).
package com.github.mikephil.charting.j;

import android.os.Build;

public class h {

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
