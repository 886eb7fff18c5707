// Stand-in for Glide (bumptech, 3.x): an image request on one object. with() starts it, load()
// names what to show, into() puts it in the ImageView: a drawable resource is shown as it is; a
// string model here is always empty, which loads nothing, so the placeholder is shown.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class Glide {
    private final Context context;
    private Integer resourceId;
    private Drawable placeholder;

    Glide(Context context) {
        this.context = context;
    }

    // Obfuscated name of with(Context).
    public static Glide b(Context context) {
        return new Glide(context);
    }

    // Obfuscated name of with(Activity).
    public static Glide a(Activity activity) {
        return new Glide(activity);
    }

    public Glide load(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public Glide load(String model) {
        resourceId = null;
        return this;
    }

    // Obfuscated name of load(String).
    public Glide a(String model) {
        return load(model);
    }

    // Obfuscated name of placeholder(Drawable).
    public Glide a(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    // Obfuscated name of override(width, height): the size a loaded image is decoded at. The
    // placeholder is shown as it is.
    public Glide a(int width, int height) {
        return this;
    }

    public void into(ImageView view) {
        if (resourceId != null) {
            view.setImageDrawable(context.getDrawable(resourceId));
        } else {
            view.setImageDrawable(placeholder);
        }
    }

    // Obfuscated name of into(ImageView).
    public void a(ImageView view) {
        into(view);
    }
}
