// Stand-in for nispok Snackbar's Snackbar (com.nispok.snackbar, obfuscated to com.c.a.f): a dark
// bar with a short message and an action label, shown at the bottom of the activity by h; the
// action closes it, and it goes away by itself after its duration.
package com.c.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class f extends LinearLayout {
    private final TextView messageView;
    private final TextView actionView;
    private a duration = a.LENGTH_SHORT;

    private f(Context context) {
        super(context);
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#323232"));
        setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        actionView = new TextView(context);
        actionView.setPadding(padding, 0, 0, 0);
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    // Obfuscated name of with(Context).
    public static f a(Context context) {
        return new f(context);
    }

    // Obfuscated name of text(int).
    public f a(int textId) {
        messageView.setText(textId);
        return this;
    }

    // Obfuscated name of textTypeface(Typeface).
    public f a(Typeface typeface) {
        messageView.setTypeface(typeface);
        return this;
    }

    // Obfuscated name of actionLabel(int).
    public f b(int labelId) {
        actionView.setText(labelId);
        return this;
    }

    // Obfuscated name of actionLabelTypeface(Typeface).
    public f b(Typeface typeface) {
        actionView.setTypeface(typeface);
        return this;
    }

    // Obfuscated name of actionColor(int).
    public f c(int color) {
        actionView.setTextColor(color);
        return this;
    }

    // Obfuscated name of duration(SnackbarDuration).
    public f a(a duration) {
        this.duration = duration;
        return this;
    }

    // Puts the bar at the bottom of the activity's content and takes it away after its duration.
    void showIn(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, duration.millis);
    }

    void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    // SnackbarDuration under its obfuscated name: how long the bar stays.
    public enum a {
        LENGTH_SHORT(2000);

        final long millis;

        a(long millis) {
            this.millis = millis;
        }
    }
}
