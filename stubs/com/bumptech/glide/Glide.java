// Stand-in for Glide (bumptech, 3.x): with() hands out the RequestManager for a context, which
// starts the image requests.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }

    public static RequestManager with(Activity activity) {
        return new RequestManager(activity);
    }
}
