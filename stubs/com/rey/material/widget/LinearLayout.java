// Stand-in for rey5137 Material's LinearLayout: the framework's LinearLayout, without the ripple.
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
