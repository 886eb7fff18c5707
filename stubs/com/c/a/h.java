// Stand-in for nispok Snackbar's SnackbarManager (com.nispok.snackbar, obfuscated to com.c.a.h):
// shows one snackbar at a time, replacing the one still on screen.
package com.c.a;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class h {
    private static WeakReference<f> current;

    // Obfuscated name of show(Snackbar): shows it in the activity it was made with.
    public static void a(f snackbar) {
        if (current != null && current.get() != null) {
            current.get().dismiss();
        }
        current = new WeakReference<>(snackbar);
        snackbar.showIn((Activity) snackbar.getContext());
    }
}
