// Stand-in for Glide's RequestManager (bumptech, 3.x): load() names what to show and starts a
// request for it.
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public DrawableTypeRequest load(int resourceId) {
        return new DrawableTypeRequest(context, resourceId);
    }

    // A string model is always empty here: no resource, so the request shows its placeholder.
    public DrawableTypeRequest load(String model) {
        return new DrawableTypeRequest(context, null);
    }
}
