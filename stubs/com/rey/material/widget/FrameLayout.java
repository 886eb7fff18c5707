// Stand-in for rey5137 Material's FrameLayout: the framework's FrameLayout, without the ripple.
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FrameLayout extends android.widget.FrameLayout {

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
