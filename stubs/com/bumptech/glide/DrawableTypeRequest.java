// Stand-in for Glide's DrawableTypeRequest (bumptech, 3.x), with the members of the
// DrawableRequestBuilder it extends: an image request on one model. placeholder() and override()
// shape it, into() puts it in the ImageView: a drawable resource is shown as it is; a string model
// here is always empty, which loads nothing, so the placeholder is shown.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DrawableTypeRequest {
    private final Context context;
    private final Integer resourceId;
    private Drawable placeholder;

    DrawableTypeRequest(Context context, Integer resourceId) {
        this.context = context;
        this.resourceId = resourceId;
    }

    public DrawableTypeRequest placeholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    // The size a loaded image is decoded at. The placeholder is shown as it is.
    public DrawableTypeRequest override(int width, int height) {
        return this;
    }

    public void into(ImageView view) {
        if (resourceId != null) {
            view.setImageDrawable(context.getDrawable(resourceId));
        } else {
            view.setImageDrawable(placeholder);
        }
    }
}
