// Stand-in for nispok Snackbar's SnackbarManager (com.nispok.snackbar): shows one snackbar at a
// time, replacing the one still on screen.
package com.nispok.snackbar;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class SnackbarManager {
    private static WeakReference<Snackbar> current;

    // Shows the snackbar in the activity it was made with.
    public static void show(Snackbar snackbar) {
        if (current != null && current.get() != null) {
            current.get().dismiss();
        }
        current = new WeakReference<>(snackbar);
        snackbar.showIn((Activity) snackbar.getContext());
    }
}
