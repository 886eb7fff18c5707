// Stand-in for Glide (bumptech, 3.x) under its obfuscated name: Glide holds the logic.
package com.bumptech.glide;

import android.content.Context;

public class e_2 extends Glide {

    e_2(Context context) {
        super(context);
    }
}
