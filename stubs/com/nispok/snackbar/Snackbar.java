// Stand-in for nispok Snackbar's Snackbar (com.nispok.snackbar): a dark bar with a short message
// and an action label, shown at the bottom of the activity by SnackbarManager; the action closes
// it, and it goes away by itself after its duration.
package com.nispok.snackbar;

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

public class Snackbar extends LinearLayout {
    private final TextView messageView;
    private final TextView actionView;
    private SnackbarDuration duration = SnackbarDuration.LENGTH_SHORT;

    private Snackbar(Context context) {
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
                // A click only takes the bar away, at once and with no slide-out.
                dismiss();
            }
        });
        addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public static Snackbar with(Context context) {
        return new Snackbar(context);
    }

    public Snackbar text(int textId) {
        messageView.setText(textId);
        return this;
    }

    public Snackbar textTypeface(Typeface typeface) {
        messageView.setTypeface(typeface);
        return this;
    }

    public Snackbar actionLabel(int labelId) {
        actionView.setText(labelId);
        return this;
    }

    public Snackbar actionLabelTypeface(Typeface typeface) {
        actionView.setTypeface(typeface);
        return this;
    }

    public Snackbar actionColor(int color) {
        actionView.setTextColor(color);
        return this;
    }

    public Snackbar duration(SnackbarDuration duration) {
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
                // The bar appears and leaves with no animation, while the library slides it in and
                // out by default.
                dismiss();
            }
        }, duration.millis);
    }

    void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    // How long the bar stays.
    public enum SnackbarDuration {
        /**
         * Only the short length exists here; the library also offers long and indefinite ones.
         */
        LENGTH_SHORT(2000);

        final long millis;

        SnackbarDuration(long millis) {
            this.millis = millis;
        }
    }
}
